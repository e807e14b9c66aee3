/*
 * Shows a single arrow placed from getPoint() and getRadius(). init makes a touch on the arrow
 * call hideTutorialView and starts the arrow_anim_down view animation on its container. It then
 * waits for the first layout before calling showImages. showImages positions the container from
 * the measured height, the point and the radius, then slides it down from 40 px above while fading
 * it in. hideImages plays the reverse.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_25)
public class Number25TutorialView extends BaseTutorialView {

    @ViewById
    ImageView arrow;
    @ViewById
    RelativeLayout tutorialContainer;
    @ViewById
    LinearLayout arrowContainer;
    /**
     * Holds the set started by showImages. hideImages builds its own local set instead.
     */
    AnimatorSet animatorSet;

    public Number25TutorialView(Builder builder) {
        super(builder);
    }

    public Number25TutorialView(Context context) {
        super(context);
    }

    public Number25TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number25TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        arrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTutorialView();
                return false;
            }
        });

        Animation animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_anim_down);
        arrowContainer.startAnimation(animationDown);
        setVisibility(View.VISIBLE);

        // The one-shot global-layout listener removes itself, so showImages runs once, after
        // getMeasuredHeight and the arrow's measured width are known.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number25TutorialView.this, this);
                showImages();
            }
        });
    }

    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) arrowContainer.getLayoutParams();
        // The bottom margin puts the container's bottom edge one radius above the point. For
        // example, height 1000, point.y 600 and radius 80 give 1000 − 600 + 80 = 480, so the edge
        // sits at y = 520 = 600 − 80.
        containerParams.setMargins(0, 0, 0, getMeasuredHeight() - getPoint().y + getRadius());
        arrowContainer.setLayoutParams(containerParams);

        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // Centres the arrow on point.x measured from the container's left edge. For example,
        // point.x 300 and a 60 px wide arrow give a 270 px left margin.
        arrowParams.setMargins(getPoint().x - (arrow.getMeasuredWidth() / 2), 0, 0, 0);
        arrow.setLayoutParams(arrowParams);

        animatorSet = new AnimatorSet();

        ObjectAnimator arrowContainerFadeAnimator = ObjectAnimator.ofFloat(arrowContainer, "alpha", 0f, 1f);
        arrowContainerFadeAnimator.setInterpolator(new LinearInterpolator());
        arrowContainerFadeAnimator.setDuration(150L);

        // The container starts 40 px up and drops into place while it fades in over 150 ms.
        ObjectAnimator arrowContainerTranslateAnimator = ObjectAnimator.ofFloat(arrowContainer, "translationY", -40, 0);
        arrowContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        arrowContainerTranslateAnimator.setDuration(150L);

        animatorSet.play(arrowContainerTranslateAnimator).with(arrowContainerFadeAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Zeroed at start so the container does not flash at its old alpha before the fade
                // begins.
                arrowContainer.setAlpha(0f);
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
    @UiThread
    public void hideImages() {
        // Mirrors showImages: the container moves back to −40 while fading out, starting from its
        // current translation and alpha, so a hide during the show continues from where it is.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator arrowContainerFadeAnimator = ObjectAnimator.ofFloat(arrowContainer, "alpha", arrowContainer.getAlpha(), 0f);
        arrowContainerFadeAnimator.setInterpolator(new LinearInterpolator());
        arrowContainerFadeAnimator.setDuration(150L);

        ObjectAnimator arrowContainerTranslateAnimator = ObjectAnimator.ofFloat(arrowContainer, "translationY", arrowContainer.getTranslationY(), -40);
        arrowContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        arrowContainerTranslateAnimator.setDuration(150L);

        animatorSet.play(arrowContainerTranslateAnimator).with(arrowContainerFadeAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is forced to 0 on end and on cancel so the arrow is left hidden even when
                // the set is interrupted.
                arrowContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                arrowContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }
}
