/*
 * Lets a host turn off touch scrolling of a RecyclerView through one flag, which is checked on
 * each touch event.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView whose user scrolling can be switched off; scrolling from code still works.
 */
public class ScrollHandleRecyclerView extends RecyclerView {

    private boolean scrollingEnabled = true;

    public ScrollHandleRecyclerView(Context context) {
        super(context);
    }

    public ScrollHandleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollHandleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When disabled, false is returned without calling super, so the list never takes over a
        // gesture and its children still get their touches.
        return scrollingEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false without calling super leaves the event unhandled; calls such as
        // scrollToPosition do not pass through here and still scroll.
        return scrollingEnabled && super.onTouchEvent(e);
    }
}
