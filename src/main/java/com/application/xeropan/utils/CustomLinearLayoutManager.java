/*
 * Lets a vertical list's scrolling be switched off at runtime: setScrollEnabled stores a flag that
 * canScrollVertically combines with the layout manager's own answer, so false always stops
 * vertical scrolling.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list whose scrolling can be switched off.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
