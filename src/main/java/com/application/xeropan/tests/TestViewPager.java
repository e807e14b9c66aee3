/*
 * Adds two switches to ViewPager. The first is a flag that, when off, makes the pager refuse every
 * touch event, so pages cannot be swiped. The second is a duration multiplier applied to
 * page-change scrolls. The multiplier works by replacing the pager's private Scroller through
 * reflection at construction, and if that reflection throws, the pager keeps its stock scrolling.
 */
package com.application.xeropan.tests;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Lesson pager: swiping can be switched off while a page is unsolved, and page changes can be
 * slowed down by a factor.
 */
public class TestViewPager extends ViewPager {

    private boolean swipeAble = true;
    private ScrollerCustomDuration scroller;

    public TestViewPager(Context context) {
        super(context);
        initScroller();
    }

    public TestViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * ViewPager keeps its Scroller private, so a slower one is put in its place.
     */
    private void initScroller() {
        try {
            // Reusing the pager's own interpolator means only the duration changes, not the easing
            // curve.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolatorField.get(null));
            // After this swap every scroll the pager starts goes through startScroll below.
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // Reflection failures, such as a field that is not found, are only logged and do not
            // stop construction.
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.setScrollDurationFactor(scrollFactor);
        }
    }

    public boolean isSwipeAble() {
        return swipeAble;
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, both touch methods return false, so drags go to the children and the
        // pager never scrolls by touch. Changing pages from code is not affected.
        return swipeAble && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeAble && super.onTouchEvent(event);
    }

    private static class ScrollerCustomDuration extends Scroller {

        /**
         * A factor of 1 keeps the stock duration, and larger values slow the scroll.
         */
        private double scrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            this.scrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A 250 ms scroll with factor 3 lasts 750 ms, and the cast drops any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
