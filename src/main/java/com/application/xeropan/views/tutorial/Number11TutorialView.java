/*
 * Coach mark without a hole: showWhenLaidOut(false) does not hand over the drawer view as surface,
 * and after the first layout it fades in the doctor and then the text through showImages. Touch
 * handling is inherited, so any press hides the step.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Tells about the lesson evaluation; a tap anywhere hides it.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number11TutorialView extends CoachMarkTutorialView {

    public Number11TutorialView(Context context) {
        super(context);
    }

    public Number11TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number11TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number11TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        showText(R.string.tutorial_number_11);
        showWhenLaidOut(false);
    }
}
