package com.application.xeropan.android;

import com.facebook.AccessToken;

/**
 * Run by FacebookManager once a valid Facebook access token is at hand.
 */
public interface FacebookSessionCallback {
    void runWithAccessToken(AccessToken accessToken);
}
