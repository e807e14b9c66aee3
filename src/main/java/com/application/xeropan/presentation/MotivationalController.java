package com.application.xeropan.presentation;

/**
 * Host of the motivational bubble: collects a challenge's coins and moves to the next bubble.
 */
public interface MotivationalController {
    void collectCoin(int id);

    void showNextBubble(CeoMessageType messageType);
}
