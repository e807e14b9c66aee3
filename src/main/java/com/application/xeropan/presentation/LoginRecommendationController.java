/*
 * Host callbacks that close the login recommendation and update the coin count shown.
 */
package com.application.xeropan.presentation;

public interface LoginRecommendationController {
    void closeLoginRecommendation();

    void updateCoin(int coin);
}
