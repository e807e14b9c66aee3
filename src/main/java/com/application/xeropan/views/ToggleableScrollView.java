/*
 * Lets callers switch off the user's drag scrolling of a ScrollView while scrolling from code
 * still works; the flag starts enabled.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose user scrolling can be switched off; scrolling from code still works.
 */
public class ToggleableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public ToggleableScrollView(Context context) {
        super(context);
    }

    public ToggleableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, the view never intercepts, so every touch goes to the children and taps
        // on them still work.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled means the view consumes no touch, so dragging does not
        // scroll it.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
