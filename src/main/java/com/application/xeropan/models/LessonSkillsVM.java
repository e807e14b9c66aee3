/*
 * Five SkillRateVM values set once by the constructor and only read afterwards. Nothing checks for
 * null, so any skill can be null if the caller passes null.
 */
package com.application.xeropan.models;

/**
 * The skill points of a lesson result, one per skill.
 */
public class LessonSkillsVM {
    private SkillRateVM writing;
    private SkillRateVM reading;
    private SkillRateVM speaking;
    private SkillRateVM listening;
    private SkillRateVM vocabulary;

    /**
     * The order is writing, reading, speaking, listening, vocabulary. All five have the same type,
     * so arguments passed in the wrong order still compile.
     */
    public LessonSkillsVM(SkillRateVM writing, SkillRateVM reading, SkillRateVM speaking, SkillRateVM listening, SkillRateVM vocabulary) {
        this.writing = writing;
        this.reading = reading;
        this.speaking = speaking;
        this.listening = listening;
        this.vocabulary = vocabulary;
    }

    public SkillRateVM getWriting() {
        return writing;
    }

    public SkillRateVM getReading() {
        return reading;
    }

    public SkillRateVM getSpeaking() {
        return speaking;
    }

    public SkillRateVM getListening() {
        return listening;
    }

    public SkillRateVM getVocabulary() {
        return vocabulary;
    }
}
