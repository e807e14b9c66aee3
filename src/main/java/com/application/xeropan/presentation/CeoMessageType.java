/*
 * Kinds of message passed to MotivationalController.showNextBubble to choose the next bubble.
 */
package com.application.xeropan.presentation;

public enum CeoMessageType {
    SIMPLE_MESSAGE,
    STORE_MESSAGE,
    INVITE_MESSAGE,
    RATE_MESSAGE,
    SKIP_DAILY_CHALLENGES
}
