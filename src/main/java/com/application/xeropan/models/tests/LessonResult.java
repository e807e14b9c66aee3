package com.application.xeropan.models.tests;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a played lesson as sent to the server: lesson test results, word test results
 * and, for a word category test, the category id.
 */
public class LessonResult {
    private Integer expressionTagId;
    private List<TestResultModel> testResults = new ArrayList<>();
    private List<TestResultModel> expressionResults = new ArrayList<>();

    public Integer getExpressionTagId() {
        return expressionTagId;
    }

    public void setExpressionTagId(Integer expressionTagId) {
        this.expressionTagId = expressionTagId;
    }

    public List<TestResultModel> getTestResults() {
        return testResults;
    }

    public List<TestResultModel> getExpressionResults() {
        return expressionResults;
    }

    public void addTestResult(TestResultModel testResult) {
        testResults.add(testResult);
    }

    public void addExpressionResult(TestResultModel expressionResult) {
        expressionResults.add(expressionResult);
    }

    /**
     * One point per exercise played.
     */
    public int getMaxPoints() {
        return testResults.size() + expressionResults.size();
    }

    /**
     * One point per exercise solved.
     */
    public int getCollectedPoints() {
        int points = 0;
        for (TestResultModel result : testResults) {
            if (result.isResult()) {
                points++;
            }
        }
        for (TestResultModel result : expressionResults) {
            if (result.isResult()) {
                points++;
            }
        }
        return points;
    }

    @Override
    public String toString() {
        return "LessonResult{expressionTagId=" + expressionTagId + ", testResults=" + testResults.size()
                + ", expressionResults=" + expressionResults.size() + ", collectedPoints=" + getCollectedPoints() + "}";
    }
}
