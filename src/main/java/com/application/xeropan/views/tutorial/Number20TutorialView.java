/*
 * Tutorial step that shows the doctor and text containers, then closes on the first tap. init
 * makes the view visible, starts the entrance animation and sets the text's auto-resize range.
 * showImages fades doctorContainer in, then fades and slides textContainer into place. A
 * touch-down in the single TEXT_BUBBLE1 state hides the text and the tutorial, and hideImages
 * fades only doctorContainer out.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_20)
public class Number20TutorialView extends BaseTutorialView {

    /**
     * Holds the most recent entrance animation. hideImages builds its own local set and does not
     * touch this one.
     */
    AnimatorSet animatorSet;

    @ViewById LinearLayout textContainer;
    @ViewById LinearLayout doctorContainer;
    @ViewById ImageView doctor;
    @ViewById AutoResizeTextView text;
    @ViewById RelativeLayout tutorialContainer;

    /**
     * Only one state exists, so onTouch never changes it.
     */
    State state = State.TEXT_BUBBLE1;

    public Number20TutorialView(Context context) {
        super(context);
    }

    public Number20TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number20TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Number20TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        setVisibility(View.VISIBLE);

        showImages();

        // Text is fitted between the text_medium and text_xl_big dimensions, which getDimension
        // converts to pixels, and is resized right away.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_xl_big));
        text.resizeText();
    }

    @UiThread
    @Override
    public void showImages() {
        // Containers are made visible before animating. The start listener below then drops their
        // alpha to zero so they fade in from nothing.
        textContainer.setVisibility(View.VISIBLE);
        doctor.setVisibility(View.VISIBLE);
        tutorialContainer.setVisibility(View.VISIBLE);

        animatorSet = new AnimatorSet();

        ObjectAnimator doctorFadeAnim = ObjectAnimator.ofFloat(doctorContainer, "alpha", 0f, 1f);
        doctorFadeAnim.setInterpolator(new LinearInterpolator());
        doctorFadeAnim.setDuration(150L);
        ObjectAnimator textFadeAnim = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
        textFadeAnim.setInterpolator(new LinearInterpolator());
        textFadeAnim.setDuration(150L);
        ObjectAnimator textAnim =  ObjectAnimator.ofFloat(textContainer, "translationY", 40f, 0f);
        textAnim.setInterpolator(new LinearInterpolator());
        textAnim.setDuration(150L);
        // doctorContainer fades in over 150 ms first. Then textContainer fades in and slides up
        // from 40 px below its place, both for another 150 ms, about 300 ms in all.
        animatorSet.play(doctorFadeAnim);
        animatorSet.play(textFadeAnim).with(textAnim).after(doctorFadeAnim);

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                doctorContainer.setAlpha(0f);
                textContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();

    }

    @UiThread
    @Override
    public void hideImages() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Fading from the current alpha avoids a jump if the entrance fade is still running.
        // textContainer is hidden by hideText in onTouch, not here.
        ObjectAnimator anim = ObjectAnimator.ofFloat(doctorContainer, "alpha", doctorContainer.getAlpha(), 0f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(150L);
        animatorSet.play(anim);

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN in TEXT_BUBBLE1 is consumed. Every other event returns false and passes
        // on.
        switch(state) {
            case TEXT_BUBBLE1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideText(textContainer, null);
                    hideTutorialView();
                    return true;
                }
        }
        return false;
    }

    private static enum State {
        TEXT_BUBBLE1
    }

}
