/*
 * Plain message step: showWhenLaidOut(false) leaves the screen dimmed without a hole and, once
 * laid out, shows the doctor and the text through showImages. The inherited onTouch hides the step
 * on any press.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Message on the island after the first lessons; a tap anywhere hides it.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class Number26TutorialView extends CoachMarkTutorialView {

    public Number26TutorialView(Context context) {
        super(context);
    }

    public Number26TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number26TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number26TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        showText(R.string.tutorial_number_26);
        showWhenLaidOut(false);
    }
}
