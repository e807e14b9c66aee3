package com.application.xeropan.models.enums;

/**
 * User actions reported to the server for statistics.
 */
public enum UserActionType {
    USER_ACTION_APP_OPEN,
    USER_ACTION_TIME_INAPP,
    USER_ACTION_OPEN_SETTINGS,
    USER_ACTION_OPEN_SHOP
}
