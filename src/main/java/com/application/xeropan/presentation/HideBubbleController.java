/*
 * Declares a single callback that asks its host to hide the motivational bubble.
 */
package com.application.xeropan.presentation;

public interface HideBubbleController {
    void hideMotivationalBubble();
}
