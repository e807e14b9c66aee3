package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The points the user collected on one day.
 */
public class StatisticDTO implements Serializable {
    private String date;
    private int points;

    public String getDate() {
        return date;
    }

    public int getPoints() {
        return points;
    }
}
