/*
 * Bundles the user's five skill records, one SkillDTO each. The progress row builders in UserDTO
 * and LessonDTO read all five without null checks, so each must be set before those builders are
 * called.
 */
package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The user's five skills.
 */
public class SkillPointDTO implements Serializable {
    private SkillDTO writing;
    private SkillDTO reading;
    private SkillDTO speaking;
    private SkillDTO listening;
    private SkillDTO vocabulary;

    public SkillDTO getWriting() {
        return writing;
    }

    public SkillDTO getReading() {
        return reading;
    }

    public SkillDTO getSpeaking() {
        return speaking;
    }

    public SkillDTO getListening() {
        return listening;
    }

    public SkillDTO getVocabulary() {
        return vocabulary;
    }
}
