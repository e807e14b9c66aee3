/*
 * Reports a ProfileAddFriendView's visibility changing from currentVisibility to visibility.
 */
package com.application.xeropan.presentation;

import com.application.xeropan.views.ProfileAddFriendView;

public interface OnVisibilityChange {
    void onChange(ProfileAddFriendView view, int currentVisibility, int visibility);
}
