/*
 * Highlight step: showWhenLaidOut(true) uses the drawer view as surface and calls animateIn after
 * the first layout, keeping whatever point and radius the base view holds. A press anywhere hides
 * the step through the inherited onTouch.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Highlights the friends of the profile and explains them; a tap anywhere hides it.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number36TutorialView extends CoachMarkTutorialView {

    public Number36TutorialView(Context context) {
        super(context);
    }

    public Number36TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number36TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number36TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        showText(R.string.tutorial_number_36);
        showWhenLaidOut(true);
    }
}
