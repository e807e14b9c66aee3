/*
 * Records one survey answer under a question key. Each constructor sets either option or comment;
 * the other field keeps its default, 0 or null, so readers choose which field to read by type.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.SurveyType;

import java.io.Serializable;

/**
 * The answer given to one survey question: a chosen option index or a written comment.
 */
public class SurveyOptionDTO implements Serializable {
    private String key;
    private SurveyType type;
    private int option;
    private String comment;

    public SurveyOptionDTO() {
    }

    public SurveyOptionDTO(String key, SurveyType type, int option) {
        this.key = key;
        this.type = type;
        this.option = option;
    }

    /**
     * In this form option stays 0, which cannot be told apart from a chosen option 0 without
     * looking at type.
     */
    public SurveyOptionDTO(String key, SurveyType type, String comment) {
        this.key = key;
        this.type = type;
        this.comment = comment;
    }

    public String getKey() {
        return key;
    }

    public SurveyType getType() {
        return type;
    }

    public int getOption() {
        return option;
    }

    public String getComment() {
        return comment;
    }
}
