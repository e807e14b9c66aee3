package com.application.xeropan.core.event;

/**
 * The number of bottom bar items that have something new.
 */
public class UpdateIndicatorCounter extends Event {
    private final int count;

    public UpdateIndicatorCounter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
