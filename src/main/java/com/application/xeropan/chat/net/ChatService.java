/*
 * Declares the one bot call for Retrofit 1. The form is posted as the body, and the reply arrives
 * asynchronously through the callback.
 */
package com.application.xeropan.chat.net;

import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The chat bot's call (Retrofit 1, JSON).
 */
public interface ChatService {

    @POST("/chat/message")
    void sendMessage(@Body ChatMessageForm chatMessageForm, Callback<ChatMessageDTO> callback);
}
