package com.application.xeropan.tests.presenter;

/**
 * A lesson page with a video: the lesson pauses it when the page is left and plays it when the
 * page is selected.
 */
public interface YoutubeController {

    void play();

    void pause();
}
