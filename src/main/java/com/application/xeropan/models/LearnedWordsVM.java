package com.application.xeropan.models;

import com.application.xeropan.models.dto.ExpressionDTO;

import java.util.List;

/**
 * The words part of a result: the user's active and passive word counts, the vocabulary level and the expressions of the lesson.
 */
public class LearnedWordsVM {
    private int active;
    private int passive;
    private int level;
    private List<ExpressionDTO> expressions;

    public LearnedWordsVM(int active, int passive, int level, List<ExpressionDTO> expressions) {
        this.active = active;
        this.passive = passive;
        this.level = level;
        this.expressions = expressions;
    }

    public int getActive() {
        return active;
    }

    public int getPassive() {
        return passive;
    }

    public int getLevel() {
        return level;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }
}
