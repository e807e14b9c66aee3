package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends of a lesson with their results.
 */
public class LessonFriendsDTO extends DTO {
    private List<FriendDTO> friends = new ArrayList<>();

    public List<FriendDTO> getFriends() {
        return friends;
    }
}
