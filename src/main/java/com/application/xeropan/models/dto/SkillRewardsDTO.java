package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * Skill points per skill: what a lesson gives, or what a result added.
 */
public class SkillRewardsDTO implements Serializable {
    private int writing;
    private int reading;
    private int speaking;
    private int listening;
    private int vocabulary;

    public int getWriting() {
        return writing;
    }

    public int getReading() {
        return reading;
    }

    public int getSpeaking() {
        return speaking;
    }

    public int getListening() {
        return listening;
    }

    public int getVocabulary() {
        return vocabulary;
    }
}
