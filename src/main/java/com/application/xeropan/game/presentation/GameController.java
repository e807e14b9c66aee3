/*
 * Declares island, map and daily-lesson view switches and an indicator pulse animation.
 */
package com.application.xeropan.game.presentation;

public interface GameController {
    boolean showIsland();
    void showMap();
    void showDailyLessons();
    void hideDailyLessons();
    void indicatorPulseAnim(boolean toRight);
}
