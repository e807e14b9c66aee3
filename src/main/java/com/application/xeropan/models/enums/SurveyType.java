package com.application.xeropan.models.enums;

/**
 * A survey answer is either a chosen option or a written comment.
 */
public enum SurveyType {
    OPTION,
    COMMENT
}
