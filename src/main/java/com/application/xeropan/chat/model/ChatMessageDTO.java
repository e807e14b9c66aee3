/*
 * Chat message whose fields Gson maps from JSON names such as message, sender_id and now. It can
 * hold a list of grouped messages, findLastTimestamp picks the newest message across that group,
 * and compareTo orders messages by timestamp.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.DTO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageDTO extends DTO implements ChatMessage {

    @SerializedName("message")
    protected String messageText;

    protected String userName;
    protected List<ChatMessage> groupedMessages;

    @SerializedName("sender_id")
    protected int senderId;
    @SerializedName("receiver_id")
    protected int receiverId;
    @SerializedName("now")
    protected Date timestamp;
    @SerializedName("emotion")
    protected ChatEmotion emotion;

    /**
     * Every message starts as READ unless a constructor or setter says otherwise.
     */
    protected ChatMessageStatus status = ChatMessageStatus.READ;

    protected int progress;

    protected boolean hasHelpText = false;

    protected boolean isPendingMessage = false;

    @SerializedName("helpTexts")
    protected List<String> helpTexts;

    /**
     * groupedMessages must exist before addNewMessage or findLastTimestamp runs. The field
     * constructor chains here for that reason.
     */
    public ChatMessageDTO(){
        groupedMessages = new ArrayList<>();
    }

    /**
     * Copies field by field. groupedMessages and helpTexts end up as the same list objects as in
     * model, so a change made through either message shows in both. userName and hasHelpText are
     * not copied and keep their defaults.
     */
    public ChatMessageDTO(ChatMessageDTO model) {
        this.messageText = model.getMessageText();
        this.status = model.getStatus();
        this.senderId = model.getSenderId();
        this.receiverId = model.getReceiverId();
        this.timestamp = model.getTimestamp();
        this.emotion = model.getEmotion();
        this.progress = model.getProgress();
        this.isPendingMessage = model.isPendingMessage();
        this.groupedMessages = model.getGroupedMessages();
        this.helpTexts = model.getHelpTexts();
    }

    public ChatMessageDTO(String message, ChatMessageStatus status, int senderId, int receiverId, Date timestamp) {
        this();
        this.messageText = message;
        this.status = status;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.timestamp = timestamp;
    }

    @Override
    public boolean isPendingMessage() {
        return isPendingMessage;
    }

    @Override
    public void setPendingMessage(boolean isPendingMessage) {
        this.isPendingMessage = isPendingMessage;
    }

    public List<String> getHelpTexts() {
        return helpTexts;
    }

    public void setHelpTexts(List<String> helpTexts) {
        this.helpTexts = helpTexts;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setStatus(ChatMessageStatus status) {
        this.status = status;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getMessage() {
        return getMessageText();
    }

    public void setMessage(String message) {
        setMessageText(message);
    }

    @Override
    public ChatMessageStatus getStatus() {
        return status;
    }

    public boolean isPartnerMessage(int clientId) {
        // True for any sender other than the given id. For example, sender 7 checked against
        // client 42 gives true, while sender 42 gives false.
        return (this.getSenderId() != clientId);
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public ChatEmotion getEmotion() {
        return emotion;
    }

    public void setEmotion(ChatEmotion emotion) {
        this.emotion = emotion;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<ChatMessage> getGroupedMessages() {
        return groupedMessages;
    }

    public void setGroupedMessages(List<ChatMessage> groupedMessages) {
        this.groupedMessages = groupedMessages;
    }

    public void addNewMessage(ChatMessage chatMessage) {
        // Inserts at index 0, so the most recently added message comes first in the list.
        groupedMessages.add(0, chatMessage);
    }

    public boolean isHasHelpText() {
        return hasHelpText;
    }

    public void setHasHelpText(boolean hasHelpText) {
        this.hasHelpText = hasHelpText;
    }

    @Override
    public int compareTo(ChatMessage another) {
        // Orders by timestamp only. Both messages need a non-null timestamp, or this throws
        // NullPointerException.
        return this.getTimestamp().compareTo(another.getTimestamp());
    }

    /**
     * Starts from this message and replaces the candidate only when a grouped message is strictly
     * later, so on a tie the earlier candidate stays. For example, this message at t=5 with
     * grouped messages at t=9 and t=7 returns the t=9 message.
     */
    public ChatMessage findLastTimestamp() {
        ChatMessage lastMessage = this;
        for (ChatMessage message : groupedMessages) {
            if (message.getTimestamp().after(lastMessage.getTimestamp())) {
                lastMessage = message;
            }
        }
        return lastMessage;
    }
}
