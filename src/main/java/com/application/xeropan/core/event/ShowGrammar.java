package com.application.xeropan.core.event;

/**
 * Asks the current exercise to show its grammar help; alreadyPurchased tells whether the help is
 * paid for.
 */
public class ShowGrammar extends Event {
    private final boolean alreadyPurchased;

    public ShowGrammar(boolean alreadyPurchased) {
        this.alreadyPurchased = alreadyPurchased;
    }

    public boolean isAlreadyPurchased() {
        return alreadyPurchased;
    }
}
