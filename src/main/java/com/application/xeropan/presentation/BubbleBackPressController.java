/*
 * Declares one no-argument callback, backPressed, for a host to be told of back presses.
 */
package com.application.xeropan.presentation;

public interface BubbleBackPressController {
    void backPressed();
}
