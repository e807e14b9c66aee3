package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends after a change.
 */
public class ProfileFriendsDTO extends DTO {
    private List<UserDTO> friends = new ArrayList<>();

    public List<UserDTO> getFriends() {
        return friends;
    }
}
