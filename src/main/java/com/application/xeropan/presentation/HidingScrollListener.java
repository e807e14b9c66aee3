package com.application.xeropan.presentation;

/**
 * Told the scroll position of a tutorial's scroll view, so the tutorial can follow it and hide.
 */
public interface HidingScrollListener {
    void onMovedClear(int y);
}
