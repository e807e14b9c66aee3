/*
 * Holds one notification's kind, icon and texts. The server fills every field; the two argument
 * constructors build app-made notifications and leave id at 0, so any two of those compare equal
 * and share a hash. isPush is the only flag and can be set after construction.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.NotificationType;

/**
 * A message for the user: from the server (push, CEO message) or built by the app. Dialog
 * types show message with ok and cancel texts; the others show title and message in an info bar.
 * Two notifications are equal when their ids are.
 */
public class NotificationDTO extends DTO {
    private int id;
    private NotificationType type;
    private String icon;
    private String title;
    private String message;
    private String okText;
    private String cancelText;
    private String profUrl;
    private int achievedLevel;
    private boolean isPush;

    public NotificationDTO() {
    }

    /**
     * Info-bar form: sets a title, while okText and cancelText stay null.
     */
    public NotificationDTO(NotificationType type, String icon, String title, String message) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.message = message;
    }

    /**
     * Dialog form: cancelText comes before okText in the parameters, which is the reverse of the
     * field order, and title stays null.
     */
    public NotificationDTO(NotificationType type, String icon, String message, String cancelText, String okText) {
        this.type = type;
        this.icon = icon;
        this.message = message;
        this.cancelText = cancelText;
        this.okText = okText;
    }

    public int getId() {
        return id;
    }

    public NotificationType getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getOkText() {
        return okText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getProfUrl() {
        return profUrl;
    }

    public int getAchievedLevel() {
        return achievedLevel;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setIsPush(boolean isPush) {
        this.isPush = isPush;
    }

    /**
     * Only id is compared; type, icon and texts are ignored, so two notifications with the same id
     * but different messages are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationDTO)) {
            return false;
        }
        return id == ((NotificationDTO) o).id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so notifications that are equal also hash alike, as equals
        // requires.
        return id;
    }
}
