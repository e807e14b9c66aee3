package com.application.xeropan.models.enums;

/**
 * Kinds of messages shown to the user. A dialog type is shown as a dialog with buttons, any other
 * as an info bar at the top of the screen.
 */
public enum NotificationType {
    ERROR_OCCURED(true),
    SILENT_PUSH(false),
    NEW_LESSON_CLOSING(false),
    CEO_MESSAGE(false),
    LEVEL_UP(false),
    RANDOM_TEST(false),
    NEW_DISCOUNTS(false),
    RATE_APPLICATION(false),
    NOT_ENOUGH_COIN(true),
    INVITE_FRIEND(false),
    ACHIEVEMENT_UNLOCKED(false),
    ACHIEVEMENT_GROUP_COMPLETED(false),
    FREE_COINS(false),
    FILL_SURVEY(false),
    AD_FREE(false),
    SOMEBODY_FOLLOW_YOU(false),
    NEW_FRIEND_LOGIN(false),
    INVITATION_COMPLETED(true),
    PREREQUISITE_NOT_COMPLETED(true),
    ISLAND_LOCKED(true),
    AD_COLONY_FAILED(true);

    private final boolean dialog;

    NotificationType(boolean dialog) {
        this.dialog = dialog;
    }

    public boolean isDialog() {
        return dialog;
    }
}
