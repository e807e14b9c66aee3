/*
 * Declares a single no-argument callback for a click on a motivational task's info.
 */
package com.application.xeropan.presentation;

public interface MotivationalTaskInfoController {
    void infoClicked();
}
