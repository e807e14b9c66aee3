package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The plain coach mark shared by several tutorial steps (layout view_tutorial_coach_mark): the
 * screen is dimmed, optionally with a hole around the highlighted point, and the doctor appears
 * with a text bubble beside the highlight.
 */
@EViewGroup
public abstract class CoachMarkTutorialView extends BaseTutorialView {

    @ViewById
    DrawerView drawerView;

    @ViewById
    LinearLayout tutorialContainer;

    @ViewById
    ImageView doctor;

    @ViewById
    LinearLayout textContainer;

    @ViewById
    AutoResizeTextView text;

    private boolean highlight = false;

    public CoachMarkTutorialView(Context context) {
        super(context);
    }

    public CoachMarkTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoachMarkTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoachMarkTutorialView(Builder builder) {
        super(builder);
    }

    protected void showText(int textId) {
        text.setText(textId);
        text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_big_x));
        text.resizeText();
    }

    /**
     * After the first layout, opens the hole around the point (when highlighting) and shows the
     * doctor and the text.
     */
    protected void showWhenLaidOut(boolean highlight) {
        this.highlight = highlight;
        if (highlight) {
            setSurfaceView(drawerView);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(CoachMarkTutorialView.this, this);
                if (CoachMarkTutorialView.this.highlight) {
                    animateIn();
                } else {
                    showImages();
                }
            }
        });
    }

    /**
     * Next step of a several-step tutorial: the text fades out, then comes back with the new text,
     * and the hole moves to the target view when one is given.
     */
    protected void nextStep(final View target, final int textId) {
        hideText(textContainer, new DismissListener() {
            @Override
            public void dismiss() {
                showText(textId);
                if (target != null) {
                    highlightView(target);
                }
                animateIn();
            }
        });
    }

    /**
     * Runs the hide callback without hiding, for a step that lets the host move the tutorial on
     * while this view stays.
     */
    protected void reportStepDone() {
        OnClickListener hideCallback = getHideCallback();
        if (hideCallback != null) {
            hideCallback.onClick(this);
        }
    }

    /**
     * A tap anywhere hides the step; steps that only take a tap inside the hole override this.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideTutorialView();
            return true;
        }
        return false;
    }

    protected boolean isInsideHighlight(MotionEvent event) {
        double dX = event.getRawX() - getPoint().x;
        double dY = event.getRawY() - getPoint().y;
        return Math.sqrt(dX * dX + dY * dY) < getRadius();
    }

    @Override
    @UiThread
    public void showImages() {
        if (highlight) {
            placeAroundPoint(tutorialContainer);
        }
        if (tutorialContainer.getVisibility() != View.VISIBLE) {
            doctor.setAlpha(0f);
            tutorialContainer.setVisibility(View.VISIBLE);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator doctorAlpha = ObjectAnimator.ofFloat(doctor, "alpha", doctor.getAlpha(), 1f);
        doctorAlpha.setInterpolator(new LinearInterpolator());
        doctorAlpha.setDuration(150);
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
        textAlpha.setInterpolator(new LinearInterpolator());
        textAlpha.setDuration(150);
        ObjectAnimator textTranslation = ObjectAnimator.ofFloat(textContainer, "translationY", 40f, 0f);
        textTranslation.setInterpolator(new LinearInterpolator());
        textTranslation.setDuration(150);
        // The doctor fades in first, then the text fades in while rising 40 px.
        animatorSet.play(doctorAlpha);
        animatorSet.play(textAlpha).with(textTranslation).after(doctorAlpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                textContainer.setAlpha(0f);
            }
        });
        animatorSet.start();
    }

    @Override
    @UiThread
    public void hideImages() {
        defaultHide(doctor, textContainer);
    }
}
