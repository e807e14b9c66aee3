package com.application.xeropan.models;

/**
 * One answer row of a survey page: its text, whether it is chosen, and the comment written into it.
 */
public class SurveyOptionContainer {
    private String text;
    private boolean isChecked;
    private String comment;

    public SurveyOptionContainer(String text, boolean isChecked, String comment) {
        this.text = text;
        this.isChecked = isChecked;
        this.comment = comment;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
