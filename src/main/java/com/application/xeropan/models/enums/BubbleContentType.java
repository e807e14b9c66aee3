package com.application.xeropan.models.enums;

/**
 * What the motivational bubble shows: the list of daily challenges or a simple message.
 */
public enum BubbleContentType {
    CHALLENGE_ITEMS,
    SIMPLE
}
