package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * An island with its topics, stars and daily lesson count.
 */
public class IslandDTO extends DTO {
    private int id;
    private UserDTO user;
    private List<ThematicDTO> thematics = new ArrayList<>();
    private int currentStars;
    private int maxStars;
    private int dailyLessonCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }

    public List<ThematicDTO> getThematics() {
        return thematics;
    }

    public int getCurrentStars() {
        return currentStars;
    }

    public int getMaxStars() {
        return maxStars;
    }

    public int getDailyLessonCount() {
        return dailyLessonCount;
    }

    /**
     * The topic with the given id, or null when the island has none.
     */
    public ThematicDTO findThematicById(int thematicId) {
        for (ThematicDTO thematic : thematics) {
            if (thematic.getId() == thematicId) {
                return thematic;
            }
        }
        return null;
    }
}
