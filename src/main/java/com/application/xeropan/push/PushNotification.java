package com.application.xeropan.push;

/**
 * The "data" of a push message: which notification to fetch, and the subject and text shown in
 * the system notification.
 */
public class PushNotification {
    private int notificationId;
    private String subject;
    private String message;

    public int getNotificationId() {
        return notificationId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }
}
