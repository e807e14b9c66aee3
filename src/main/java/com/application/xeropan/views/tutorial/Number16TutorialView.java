/*
 * Highlight step that opens its hole through animateIn after the first layout. It calls neither
 * highlightView nor setRadius, so the point and the radius are whatever the base view already
 * holds.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Points at the back button of the lesson list; a tap on it hides the tutorial.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number16TutorialView extends CoachMarkTutorialView {

    public Number16TutorialView(Context context) {
        super(context);
    }

    public Number16TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number16TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number16TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        showText(R.string.tutorial_number_16);
        showWhenLaidOut(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press inside the circle hides the step. Presses elsewhere return false, so this
        // view does not consume them.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInsideHighlight(event)) {
            hideTutorialView();
            return true;
        }
        return false;
    }
}
