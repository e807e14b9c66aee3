package com.application.xeropan.models;

/**
 * The skill points a result added to one skill, against what the lesson offered.
 */
public class SkillRateVM {
    private int increase;
    private int reward;
    private boolean vocabulary;

    public SkillRateVM(int increase, int reward, boolean vocabulary) {
        this.increase = increase;
        this.reward = reward;
        this.vocabulary = vocabulary;
    }

    public int getIncrease() {
        return increase;
    }

    public int getReward() {
        return reward;
    }

    public boolean isVocabulary() {
        return vocabulary;
    }
}
