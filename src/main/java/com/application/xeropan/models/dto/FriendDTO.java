package com.application.xeropan.models.dto;

/**
 * A friend as shown at a lesson: the user and the friend's best result in that lesson.
 */
public class FriendDTO extends UserDTO {
    private int bestResult;

    public int getBestResult() {
        return bestResult;
    }
}
