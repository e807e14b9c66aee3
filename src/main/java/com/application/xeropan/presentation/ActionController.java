package com.application.xeropan.presentation;

/**
 * Runs a motivational task's action, named by its action key.
 */
public interface ActionController {
    void startAction(String action);
}
