package com.application.xeropan.chat.presenter;

import com.application.xeropan.chat.model.ChatMessageDTO;

/**
 * The chat screen: a message the user sends is added to the thread and sent to the bot.
 */
public interface ChatPresenter {

    void addNewMessage(ChatMessageDTO message);
}
