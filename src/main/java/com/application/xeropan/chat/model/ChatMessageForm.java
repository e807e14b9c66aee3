package com.application.xeropan.chat.model;

/**
 * A message to the chat bot: who writes, what, and to which bot (by the bot's key).
 */
public class ChatMessageForm {
    private String userName;
    private String message;
    private String partner;

    public ChatMessageForm(String userName, String message, ChatBotPartner chatBotPartner) {
        this.userName = userName;
        this.message = message;
        this.partner = chatBotPartner.getTitle();
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public String getPartner() {
        return partner;
    }
}
