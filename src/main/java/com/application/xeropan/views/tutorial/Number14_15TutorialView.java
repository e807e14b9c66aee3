package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Two steps on the lesson evaluation: first it highlights the cross references (a tap anywhere
 * moves on), then the done button, and a tap on it hides the tutorial.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number14_15TutorialView extends CoachMarkTutorialView {

    State state = State.FIRST;

    public Number14_15TutorialView(Context context) {
        super(context);
    }

    public Number14_15TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number14_15TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number14_15TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        highlightView(getViews().get(0));
        showText(R.string.tutorial_number_14);
        showWhenLaidOut(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (state == State.FIRST) {
            // The host moves the tutorial on (and may set the callback of the next step on the
            // layer) while this view goes on with its second step.
            state = State.SECOND;
            reportStepDone();
            nextStep(getViews().get(1), R.string.tutorial_number_15);
            return true;
        }
        if (isInsideHighlight(event)) {
            hideTutorialView();
            return true;
        }
        return false;
    }

    enum State {
        FIRST,
        SECOND
    }
}
