package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * An island of the level map: its key name ("island_" + id), whether it is open and its stars.
 */
public class MapIslandDTO implements Serializable {
    private int id;
    private String name;
    private boolean available;
    private int currentStars;
    private int maxStars;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getCurrentStars() {
        return currentStars;
    }

    public int getMaxStars() {
        return maxStars;
    }
}
