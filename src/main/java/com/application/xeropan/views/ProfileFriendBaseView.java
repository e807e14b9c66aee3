/*
 * Abstract LinearLayout base that only passes the standard constructors through, so friend tiles
 * can be handled as one type.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Common base of the tiles in the profile's friend list: a friend, or the add-friend tile.
 */
public abstract class ProfileFriendBaseView extends LinearLayout {

    public ProfileFriendBaseView(Context context) {
        super(context);
    }

    public ProfileFriendBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileFriendBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout's four-argument constructor exists from API 21 on; the annotation only quiets
     * lint, so callers must check the version.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileFriendBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
