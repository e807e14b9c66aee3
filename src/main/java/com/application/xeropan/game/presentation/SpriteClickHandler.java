package com.application.xeropan.game.presentation;

/**
 * Called when a clickable sprite is tapped. Returns true when the tap was used.
 */
public interface SpriteClickHandler {
    boolean onSpriteClick();
}
