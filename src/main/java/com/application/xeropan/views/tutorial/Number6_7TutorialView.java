package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Two steps on the lesson list: first it explains the highlighted lessons (a tap anywhere moves
 * on), then it asks for a tap on the highlighted lesson, which hides it.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number6_7TutorialView extends CoachMarkTutorialView {

    State state = State.FIRST;

    public Number6_7TutorialView(Context context) {
        super(context);
    }

    public Number6_7TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number6_7TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number6_7TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        showText(R.string.tutorial_number_6);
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
            nextStep(null, R.string.tutorial_number_7);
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
