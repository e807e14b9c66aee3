package com.application.xeropan.models.enums;

/**
 * Kind of a topic on an island: a plain lesson topic or one of the two monster stages.
 */
public enum ThematicType {
    LESSON,
    MONSTER_1,
    MONSTER_2
}
