package com.application.xeropan.models.tests;

/**
 * The outcome of one exercise: a lesson test (by test id) or a word test (by expression id).
 */
public class TestResultModel {

    public enum TestType {
        LESSON_TEST,
        WORD_TEST
    }

    private int testId;
    private int expressionId;
    private boolean result;
    private TestType type;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public TestType getType() {
        return type;
    }

    public void setType(TestType type) {
        this.type = type;
    }
}
