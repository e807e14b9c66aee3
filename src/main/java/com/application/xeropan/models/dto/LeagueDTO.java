package com.application.xeropan.models.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's league: its name, its top users and the user with a placement.
 */
public class LeagueDTO implements Serializable {
    private String name;
    private List<UserDTO> topUsers = new ArrayList<>();
    private UserDTO user;

    public String getName() {
        return name;
    }

    public List<UserDTO> getTopUsers() {
        return topUsers;
    }

    public UserDTO getUser() {
        return user;
    }
}
