package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

/**
 * Three steps on the lesson start screen, one for each given view: the skills, the cross
 * references and the start button (a tap anywhere moves on). A tap on the button then hands over to
 * the host, which buys or opens the lesson and calls completePurchase; after that a tap on the
 * button hides the tutorial.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number8_9_10TutorialView extends CoachMarkTutorialView {

    State state = State.SKILLS;

    public Number8_9_10TutorialView(Context context) {
        super(context);
    }

    public Number8_9_10TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number8_9_10TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number8_9_10TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        highlightView(getViews().get(0));
        showText(R.string.tutorial_number_8_lesson_start);
        showWhenLaidOut(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (state) {
            case SKILLS:
                state = State.CROSS_REFERENCES;
                nextStep(getViews().get(1), R.string.tutorial_number_9);
                break;
            case CROSS_REFERENCES:
                state = State.BUTTON;
                nextStep(getViews().get(2), R.string.tutorial_number_10);
                break;
            case BUTTON:
                if (isInsideHighlight(event)) {
                    reportStepDone();
                }
                break;
            case PURCHASED:
                if (isInsideHighlight(event)) {
                    hideTutorialView();
                }
                break;
        }
        return true;
    }

    /**
     * The lesson is open now: the last step asks for a tap on the button to start it.
     */
    @UiThread
    public void completePurchase() {
        if (state != State.PURCHASED) {
            state = State.PURCHASED;
            nextStep(getViews().get(2), R.string.tutorial_number_10_start);
        }
    }

    enum State {
        SKILLS,
        CROSS_REFERENCES,
        BUTTON,
        PURCHASED
    }
}
