/*
 * Highlight step with a hole sized by a dimension resource. After the first layout it is animated
 * in, and only a press inside the circle hides it. Any other press is left unconsumed.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Points at a word of the lesson text; a tap on it hides the tutorial, and the host then opens the
 * word.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number8TutorialView extends CoachMarkTutorialView {

    public Number8TutorialView(Context context) {
        super(context);
    }

    public Number8TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number8TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number8TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        // The radius is read in whole pixels, the same unit as the raw touch distances it is later
        // compared with.
        setRadius(getResources().getDimensionPixelSize(R.dimen.tutorial_highlight_radius));
        showText(R.string.tutorial_number_8);
        showWhenLaidOut(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The test is strict: a press exactly one radius from the point counts as outside. Outside
        // presses return false and are not consumed here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInsideHighlight(event)) {
            hideTutorialView();
            return true;
        }
        return false;
    }
}
