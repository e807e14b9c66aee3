package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * The "skip" button laid over a tutorial; the tutorial layer sets its click listener.
 */
@EViewGroup(R.layout.view_tutorial_skip_button)
public class TutorialSkipButtonView extends LinearLayout {

    public TutorialSkipButtonView(Context context) {
        super(context);
    }

    public TutorialSkipButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialSkipButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
