/*
 * Adds two optional listeners to the toggleable scroll view, both fed from onScrollChanged. The
 * tutorial listener receives every new vertical offset. The bottom listener is called when a
 * downward scroll brings the end of the content into view. Either listener may be left unset.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.presentation.HidingScrollListener;

/**
 * Scroll view that reports its scroll position to a tutorial listener and tells a listener when
 * the bottom of its content comes into view.
 */
public class ObservableScrollView extends ToggleableScrollView {

    private OnBottomReachedListener onBottomReachedListener;
    private HidingScrollListener onTutorialScrollChangedListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public void setOnTutorialScrollChangedListener(HidingScrollListener onTutorialScrollChangedListener) {
        this.onTutorialScrollChangedListener = onTutorialScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onTutorialScrollChangedListener != null) {
            onTutorialScrollChangedListener.onMovedClear(t);
        }
        // The last child is taken as the content; it is null when the view has no children, and
        // the bottom check is then skipped.
        View content = getChildAt(getChildCount() - 1);
        // Fires only while scrolling down (t > oldt) and only when the content's bottom is at or
        // above the view's bottom edge. Example: content bottom 2000, height 800 and offset 1200
        // give 2000 - 2000 = 0, so it fires; offset 1100 gives 100, so it does not.
        if (onBottomReachedListener != null && content != null && t > oldt
                && content.getBottom() - (getHeight() + t) <= 0) {
            onBottomReachedListener.onBottomReached();
        }
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
