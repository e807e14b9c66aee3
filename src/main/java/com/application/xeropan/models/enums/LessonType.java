package com.application.xeropan.models.enums;

/**
 * Kind of a lesson; it decides which content, evaluation call and result screen a lesson gets.
 */
public enum LessonType {
    LESSON,
    GRAMMAR,
    OVERALL_LESSON,
    GRAMMAR_OVERALL_LESSON,
    PRACTICE_LESSON,
    MONSTER,
    DAILY,
    LESSON_EXPRESSION_EXERCISE,
    EXPRESSION_EXERCISE,
    EXERCISE
}
