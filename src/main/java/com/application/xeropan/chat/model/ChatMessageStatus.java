package com.application.xeropan.chat.model;

/**
 * UNSENT: written by the user and on its way to the bot; READ: delivered and shown.
 */
public enum ChatMessageStatus {
    READ,
    UNSENT
}
