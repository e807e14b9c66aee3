/*
 * Extends DTO, so isValid and getErrorMessage come from the inherited error list. The two lists
 * start as empty ArrayLists, so a freshly built instance returns an empty list for them rather
 * than null. The strings and user start null, and completedDaysCount starts at 0.
 */
package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's challenges with the messages around them and the user after a change.
 */
public class DailyChallengesDTO extends DTO {
    private List<DailyChallengeItemDTO> dailyChallenges = new ArrayList<>();
    private String startMessage;
    private String closeMessage;
    /**
     * A list of NotificationDTO entries, separate from the start and close strings.
     */
    private List<NotificationDTO> ceoMessages = new ArrayList<>();
    private String professorImageUrl;
    private int completedDaysCount;
    /**
     * Null unless filled in, so a reader must check it before use.
     */
    private UserDTO user;

    public List<DailyChallengeItemDTO> getDailyChallenges() {
        return dailyChallenges;
    }

    public String getStartMessage() {
        return startMessage;
    }

    public String getCloseMessage() {
        return closeMessage;
    }

    public List<NotificationDTO> getCeoMessages() {
        return ceoMessages;
    }

    public String getProfessorImageUrl() {
        return professorImageUrl;
    }

    public int getCompletedDaysCount() {
        return completedDaysCount;
    }

    public UserDTO getUser() {
        return user;
    }
}
