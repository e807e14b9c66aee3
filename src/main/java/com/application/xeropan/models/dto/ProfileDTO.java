/*
 * Gathers what the profile is built from in one response: the user, their friends, per-day
 * statistics, the star totals and the league. Nothing here changes state, and both lists start as
 * empty lists rather than null.
 */
package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile: the user, friends, daily statistics, stars and league.
 */
public class ProfileDTO extends DTO {
    private UserDTO user;
    private List<UserDTO> friends = new ArrayList<>();
    private List<StatisticDTO> statistics = new ArrayList<>();
    private int maxStars;
    private int currentStars;
    private LeagueDTO league;

    public UserDTO getUser() {
        return user;
    }

    public List<UserDTO> getFriends() {
        return friends;
    }

    public List<StatisticDTO> getStatistics() {
        return statistics;
    }

    public int getMaxStars() {
        return maxStars;
    }

    public int getCurrentStars() {
        return currentStars;
    }

    public LeagueDTO getLeague() {
        return league;
    }
}
