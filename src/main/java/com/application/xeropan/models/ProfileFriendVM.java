/*
 * Tile data set entirely by the constructor and then only read. Besides the friend's own figures
 * it carries mock and width, both stored as given. No rule in this class ties them to the other
 * fields.
 */
package com.application.xeropan.models;

/**
 * A friend tile of the profile.
 */
public class ProfileFriendVM {
    private int id;
    private String name;
    private String profileImage;
    private int level;
    private int points;
    private int activeExpressionCount;
    private int passiveExpressionCount;
    private boolean mock;
    /**
     * Stored as passed in. This class never derives it from anything else.
     */
    private int width;

    /**
     * Nine positional arguments. level, points, activeExpressionCount and passiveExpressionCount
     * are four ints in a row, so swapping any two still compiles and puts the wrong numbers on the
     * tile.
     */
    public ProfileFriendVM(int id, String name, String profileImage, int level, int points, int activeExpressionCount, int passiveExpressionCount, boolean mock, int width) {
        this.id = id;
        this.name = name;
        this.profileImage = profileImage;
        this.level = level;
        this.points = points;
        this.activeExpressionCount = activeExpressionCount;
        this.passiveExpressionCount = passiveExpressionCount;
        this.mock = mock;
        this.width = width;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    public int getActiveExpressionCount() {
        return activeExpressionCount;
    }

    public int getPassiveExpressionCount() {
        return passiveExpressionCount;
    }

    public boolean isMock() {
        return mock;
    }

    public int getWidth() {
        return width;
    }
}
