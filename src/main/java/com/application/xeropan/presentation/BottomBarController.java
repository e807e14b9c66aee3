package com.application.xeropan.presentation;

/**
 * Host of the lesson's bottom bar.
 */
public interface BottomBarController {
    void dismissBottomBar(boolean b);
}
