/*
 * Contract for a chat message that can carry grouped messages, a status and a pending flag. It
 * extends Comparable so lists of messages can be sorted; ChatMessageDTO orders them by timestamp.
 */
package com.application.xeropan.chat.model;

import java.util.Date;
import java.util.List;

public interface ChatMessage extends Comparable<ChatMessage> {
    public List<ChatMessage> getGroupedMessages();
    public ChatMessage findLastTimestamp();
    public void setMessage(String message);
    public void addNewMessage(ChatMessage message);
    public String getMessage();
    public ChatMessageStatus getStatus();
    public void setStatus(ChatMessageStatus status);
    public int getSenderId();
    public boolean isPartnerMessage(int senderId);
    public Date getTimestamp();

    public boolean isPendingMessage();
    public void setPendingMessage(boolean isPendingMessage);
}
