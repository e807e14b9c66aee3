package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * One skill of the user: its level, the points collected and the point range of that level.
 */
public class SkillDTO implements Serializable {
    private int level;
    private int points;
    private int minPoints;
    private int maxPoints;

    public int getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    public int getMinPoints() {
        return minPoints;
    }

    public int getMaxPoints() {
        return maxPoints;
    }
}
