package com.application.xeropan.presentation;

import com.application.xeropan.models.viewmodel.TutorialExpressionVM;

/**
 * Called once a content page has loaded its first expression, with where it sits on screen.
 */
public interface TutorialFirstExpressionLoadedCallback {
    void success(TutorialExpressionVM tutorialExpressionVM);
}
