package com.application.xeropan.chat.model;

/**
 * A suggested answer the user can pick instead of typing.
 */
public class ChatHelpTextModel {
    private String text;

    public ChatHelpTextModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
