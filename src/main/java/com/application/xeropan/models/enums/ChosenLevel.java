package com.application.xeropan.models.enums;

/**
 * The level the user picks at the start; getLevel() is the island level it starts on.
 */
public enum ChosenLevel {
    BEGINNER(0),
    ADVANCED(4),
    PROFESSIONAL(8);

    private final int level;

    ChosenLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
