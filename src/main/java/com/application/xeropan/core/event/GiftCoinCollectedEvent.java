package com.application.xeropan.core.event;

/**
 * A gift of coins was collected; virtualCash is the user's coin count afterwards.
 */
public class GiftCoinCollectedEvent extends Event {
    private final int virtualCash;

    public GiftCoinCollectedEvent(int virtualCash) {
        this.virtualCash = virtualCash;
    }

    public int getVirtualCash() {
        return virtualCash;
    }
}
