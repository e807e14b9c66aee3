package com.application.xeropan.core.event;

/**
 * Tells whether the correct answer can be offered for the current exercise.
 */
public class CorrectAnswerAvailabilityEvent extends Event {
    private final boolean available;

    public CorrectAnswerAvailabilityEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
