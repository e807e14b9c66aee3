package com.application.xeropan.views.tutorial;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

/**
 * Explains the monster lesson, highlighting the first given view when there is one. A tap hands
 * over to the host, which buys the lesson and then calls completePurchase, which takes the
 * tutorial away.
 */
@EViewGroup(R.layout.view_tutorial_coach_mark)
public class MonsterLessonTutorialView extends CoachMarkTutorialView {

    public MonsterLessonTutorialView(Context context) {
        super(context);
    }

    public MonsterLessonTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonsterLessonTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MonsterLessonTutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        if (!getViews().isEmpty()) {
            highlightView(getViews().get(0));
        }
        showText(R.string.tutorial_monster_lesson);
        showWhenLaidOut(!getViews().isEmpty());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            reportStepDone();
            return true;
        }
        return false;
    }

    @UiThread
    public void completePurchase() {
        hideImages();
        removeTutorialView((Activity) getContext());
    }
}
