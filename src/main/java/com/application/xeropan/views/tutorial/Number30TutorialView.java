/*
 * Highlight step: showWhenLaidOut(true) hands over the drawer view as surface and, after the first
 * layout, runs animateIn. No point or radius is set here, so the base view's values are used. The
 * inherited onTouch hides the step on any press, inside the hole or not.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Highlights the progress of the word learner and explains it; a tap anywhere hides it.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number30TutorialView extends CoachMarkTutorialView {

    public Number30TutorialView(Context context) {
        super(context);
    }

    public Number30TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number30TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number30TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        showText(R.string.tutorial_number_30);
        showWhenLaidOut(true);
    }
}
