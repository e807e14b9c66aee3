/*
 * Groups a conversation's two users, its bot and its message list. It is Serializable, but Java
 * serialization succeeds only if UserDTO, ChatBotPartner and ChatMessage are serializable too.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.UserDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A conversation: the user, the bot as a user, which bot it is, and the messages (newest first).
 */
public class ChatThreadDTO implements Serializable {
    private UserDTO me;
    private UserDTO partner;
    private ChatBotPartner chatBotPartner;
    /**
     * The list is held by reference. getMessages returns this same list, so changes made through
     * it change the thread. setMessages swaps in another list.
     */
    private List<ChatMessage> messages;

    public ChatThreadDTO(UserDTO me, UserDTO partner, ChatBotPartner chatBotPartner, List<ChatMessage> messages) {
        this.me = me;
        this.partner = partner;
        this.chatBotPartner = chatBotPartner;
        this.messages = messages;
    }

    public UserDTO getMe() {
        return me;
    }

    public UserDTO getPartner() {
        return partner;
    }

    public ChatBotPartner getChatBotPartner() {
        return chatBotPartner;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }
}
