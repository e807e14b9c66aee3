/*
 * A three-step tutorial overlay. Each ACTION_DOWN touch moves state from FIRST to SECOND to THIRD
 * and starts that step's animation. The first layout pass sizes the text and plays the entrance: a
 * doctor figure and a bacon image appear, then the text. The second step swaps the text. The third
 * hides the figure and text, then shows an arrow placed over a circle centred on getPoint() with
 * radius getRadius(). In THIRD, touching inside that circle or touching the arrow calls
 * hideTutorialView. The animatorSet field holds the most recent step animation, so the
 * SECOND-to-THIRD move can cancel it.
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
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_1)
public class Number1TutorialView extends BaseTutorialView {

    @ViewById
    ImageView bacon;
    @ViewById
    ImageView doctor;
    @ViewById
    LinearLayout doctorContainer;
    @ViewById
    RelativeLayout textContainer;
    @ViewById
    AutoResizeTextView text;
    @ViewById
    RelativeLayout tutorialContainer;
    @ViewById
    DrawerView drawerView;
    @ViewById
    LinearLayout arrowContainer;
    @ViewById
    ImageView arrow;

    /**
     * Latest animation set started by a step method; hideImages uses a local set, so it is not
     * tracked here.
     */
    AnimatorSet animatorSet;

    /**
     * Current tutorial step; only onTouch advances it, and only forward.
     */
    State state = State.FIRST;

    public Number1TutorialView(Context context) {
        super(context);
    }

    public Number1TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number1TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number1TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {

        // Touching the arrow closes the tutorial only in the last step; returning false leaves the
        // event unconsumed for other handlers.
        arrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (state == State.THIRD) {
                    hideTutorialView();
                }
                return false;
            }
        });

        // Starts the arrow container's view animation now, though the container stays transparent
        // until animateThirdState fades it in.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.island_anim_down);
        arrowContainer.startAnimation(anim);

        setSurfaceView(drawerView);

        setVisibility(VISIBLE);

        // Waits for layout because animateFirstState uses getMeasuredHeight and text resizing
        // needs real bounds.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing and entrance run once instead of on
                // every layout pass.
                XActivity.removeOnGlobalLayoutListener(Number1TutorialView.this, this);
                text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
                text.setMaxTextSize(getResources().getDimension(R.dimen.text_big_x));
                // Text is fitted between the medium and big_x sizes and is not ellipsized.
                text.setAddEllipsis(false);
                text.resizeText();

                showImages();
                animateFirstState();
            }
        });
    }

    /**
     * Does nothing; the entrance for this view is played by animateFirstState instead.
     */
    @Override
    @UiThread
    public void showImages() {

    }

    @Override
    @UiThread
    public void hideImages() {
        // Local set, so the animatorSet field still points at the last step animation.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorDoctorAlpha = ObjectAnimator.ofFloat(
                doctor,
                "alpha",
                new float[]{doctor.getAlpha(), 0});
        objectAnimatorDoctorAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorDoctorAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextAlpha = ObjectAnimator.ofFloat(
                textContainer,
                "alpha",
                new float[]{textContainer.getAlpha(), 0});
        objectAnimatorTextAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorTextAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextTranslation = ObjectAnimator.ofFloat(
                textContainer,
                "translationY",
                new float[]{textContainer.getTranslationY(), 40});
        objectAnimatorTextTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorTextTranslation.setDuration(150);

        ObjectAnimator objectAnimatorBacon = ObjectAnimator.ofFloat(
                bacon,
                "alpha",
                new float[]{bacon.getAlpha(), 0});
        objectAnimatorBacon.setInterpolator(new LinearInterpolator());
        objectAnimatorBacon.setDuration(150);

        ObjectAnimator objectAnimatorArrowContainerAlpha = ObjectAnimator.ofFloat(
                arrowContainer,
                "alpha",
                new float[]{arrowContainer.getAlpha(), 0});
        objectAnimatorArrowContainerAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorArrowContainerAlpha.setDuration(150);

        ObjectAnimator objectAnimatorArrowContainerTranslation = ObjectAnimator.ofFloat(
                arrowContainer,
                "translationY",
                new float[]{arrowContainer.getTranslationY(), -40});
        objectAnimatorArrowContainerTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorArrowContainerTranslation.setDuration(150);

        // The three groups have no ordering between them, so everything fades out together over
        // 150 ms. The text drops 40 px and the arrow container rises 40 px as they fade, each
        // starting from its current value.
        animatorSet.play(objectAnimatorDoctorAlpha).with(objectAnimatorBacon);
        animatorSet.play(objectAnimatorTextAlpha).with(objectAnimatorTextTranslation);
        animatorSet.play(objectAnimatorArrowContainerTranslation).with(objectAnimatorArrowContainerAlpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Zeroes doctorContainer, which holds the doctor image, along with the faded
                // views, so all of them end hidden even if the set is cancelled.
                doctorContainer.setAlpha(0.0f);
                bacon.setAlpha(0.0f);
                textContainer.setAlpha(0.0f);
                arrowContainer.setAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                doctorContainer.setAlpha(0.0f);
                bacon.setAlpha(0.0f);
                textContainer.setAlpha(0.0f);
                arrowContainer.setAlpha(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }


    public void animateFirstState() {
        tutorialContainer.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams paramsDoctor = (RelativeLayout.LayoutParams) this.doctorContainer.getLayoutParams();
        // The bottom margin is the distance from getPoint().y to this view's bottom edge, e.g. a
        // 1920 px tall view with point y 1200 gives 720 px.
        paramsDoctor.setMargins(0, 0, 0, getMeasuredHeight() - getPoint().y);
        this.doctorContainer.setLayoutParams(paramsDoctor);


        animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorDoctorContainerAlpha = ObjectAnimator.ofFloat(
                doctorContainer,
                "alpha",
                new float[]{0, 1});
        objectAnimatorDoctorContainerAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorDoctorContainerAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextAlpha = ObjectAnimator.ofFloat(
                textContainer,
                "alpha",
                new float[]{0, 1});
        objectAnimatorTextAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorTextAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextTranslation = ObjectAnimator.ofFloat(
                textContainer,
                "translationY",
                new float[]{40, 0});
        objectAnimatorTextTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorTextTranslation.setDuration(150);

        ObjectAnimator objectAnimatorBacon = ObjectAnimator.ofFloat(
                bacon,
                "alpha",
                new float[]{0, 1});
        objectAnimatorBacon.setInterpolator(new LinearInterpolator());
        objectAnimatorBacon.setDuration(150);

        // Container and bacon fade in together over 150 ms, then the text fades in while rising 40
        // px, for 300 ms in total.
        animatorSet.play(objectAnimatorDoctorContainerAlpha).with(objectAnimatorBacon);
        animatorSet.play(objectAnimatorTextAlpha).with(objectAnimatorTextTranslation).after(objectAnimatorDoctorContainerAlpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Zeroes all four at start so the delayed text stays hidden. The arrow container
                // stays hidden until the third step.
                doctorContainer.setAlpha(0.0f);
                bacon.setAlpha(0.0f);
                textContainer.setAlpha(0.0f);
                arrowContainer.setAlpha(0.0f);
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

    /**
     * Step two: the text fades out and drops 40 px from wherever it currently is. Only after that
     * ends is the new string shown.
     */
    public void animateSecondState() {
        animatorSet = new AnimatorSet();

        ObjectAnimator objectAnimatorTextAlpha = ObjectAnimator.ofFloat(
                textContainer,
                "alpha",
                new float[]{textContainer.getAlpha(), 0});
        objectAnimatorTextAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorTextAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextTranslation = ObjectAnimator.ofFloat(
                textContainer,
                "translationY",
                new float[]{textContainer.getTranslationY(), 40});
        objectAnimatorTextTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorTextTranslation.setDuration(150);

        animatorSet.play(objectAnimatorTextAlpha).with(objectAnimatorTextTranslation);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The text height becomes 1.5 times its measured height, truncated to int, e.g.
                // 101 px becomes 151 px. This gives the longer string room before resizeText fits
                // it.
                text.setText(getResources().getString(R.string.number_1_tutorial_part3));
                text.getLayoutParams().height = (int) ((int) text.getMeasuredHeight() * 1.5);
                text.requestLayout();
                // animateInText replaces animatorSet with the fade-in set, so a later
                // SECOND-to-THIRD touch cancels that one.
                animateInText();
                text.resizeText();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the text is brought back without swapping the string.
                animateInText();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void animateThirdState() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowContainer.getLayoutParams();
        // The left margin centres the arrow on getPoint().x, e.g. x 540 with an 80 px arrow gives
        // 500. The bottom margin puts the container's bottom edge getRadius() above the point,
        // e.g. 1920 - 1200 + 100 = 820.
        params.setMargins(getPoint().x - arrow.getMeasuredWidth()/2, 0, 0, getMeasuredHeight() - getPoint().y + getRadius());
        arrowContainer.setLayoutParams(params);

        animatorSet = new AnimatorSet();


        ObjectAnimator objectAnimatorDoctorContainerAlpha = ObjectAnimator.ofFloat(
                doctorContainer,
                "alpha",
                new float[]{doctor.getAlpha(), 0});
        objectAnimatorDoctorContainerAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorDoctorContainerAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextAlpha = ObjectAnimator.ofFloat(
                textContainer,
                "alpha",
                new float[]{textContainer.getAlpha(), 0});
        objectAnimatorTextAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorTextAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextTranslation = ObjectAnimator.ofFloat(
                textContainer,
                "translationY",
                new float[]{0, 40});
        objectAnimatorTextTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorTextTranslation.setDuration(150);

        ObjectAnimator objectAnimatorArrowContainerAlpha = ObjectAnimator.ofFloat(
                arrowContainer,
                "alpha",
                new float[]{0, 1});
        objectAnimatorArrowContainerAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorArrowContainerAlpha.setDuration(150);

        ObjectAnimator objectAnimatorArrowContainerTranslation = ObjectAnimator.ofFloat(
                arrowContainer,
                "translationY",
                new float[]{-40, 0});
        objectAnimatorArrowContainerTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorArrowContainerTranslation.setDuration(150);

        ObjectAnimator objectAnimatorBacon = ObjectAnimator.ofFloat(
                bacon,
                "alpha",
                new float[]{bacon.getAlpha(), 0});
        objectAnimatorBacon.setInterpolator(new LinearInterpolator());
        objectAnimatorBacon.setDuration(150);

        // Doctor container, bacon and text fade out together, with the text dropping 40 px. The
        // arrow container then fades in while moving down from 40 px above its place, 300 ms in
        // all.
        animatorSet.play(objectAnimatorDoctorContainerAlpha).with(objectAnimatorBacon).with(objectAnimatorTextAlpha).with(objectAnimatorTextTranslation);
        animatorSet.play(objectAnimatorArrowContainerAlpha).with(objectAnimatorArrowContainerTranslation).after(objectAnimatorDoctorContainerAlpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                doctorContainer.setAlpha(0.0f);
                bacon.setAlpha(0.0f);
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

    /**
     * Fades the text back to full alpha and zero offset from its current values, so it also works
     * after a partial or cancelled fade-out.
     */
    public void animateInText() {
        animatorSet = new AnimatorSet();

        ObjectAnimator objectAnimatorTextAlpha = ObjectAnimator.ofFloat(
                textContainer,
                "alpha",
                new float[]{textContainer.getAlpha(), 1});
        objectAnimatorTextAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorTextAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextTranslation = ObjectAnimator.ofFloat(
                textContainer,
                "translationY",
                new float[]{textContainer.getTranslationY(), 0});
        objectAnimatorTextTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorTextTranslation.setDuration(150);

        animatorSet.play(objectAnimatorTextAlpha).with(objectAnimatorTextTranslation);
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
        // The raw event coordinates are compared directly with getPoint() to get the Euclidean
        // distance. For example, point (500, 800) and touch (530, 840) give dx 30 and dy 40, so
        // the distance is 50.
        double dXCenter = Math.abs(event.getRawX() - getPoint().x);
        double dYCenter = Math.abs(event.getRawY() - getPoint().y);

        double distance = Math.sqrt(Math.pow(dXCenter, 2) + Math.pow(dYCenter, 2));

        // In THIRD only a press inside the circle closes the tutorial. Presses elsewhere fall
        // through to the last branch and are not consumed.
        if(event.getAction() == MotionEvent.ACTION_DOWN && distance < getRadius() && state == State.THIRD) {
            hideTutorialView();
        } else if(event.getAction() == MotionEvent.ACTION_DOWN && state == State.FIRST ) {
            state = State.SECOND;
            animateSecondState();
        } else if(event.getAction() == MotionEvent.ACTION_DOWN && state == State.SECOND) {
            state = State.THIRD;
            // Listeners are removed before cancelling so the second step's onAnimationCancel does
            // not start animateInText. That call would otherwise replace animatorSet and run
            // alongside the third-step animations.
            if (animatorSet != null) {
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
            animateIn();
            animateThirdState();
        } else {
            // Non-down actions, and THIRD presses outside the circle, are left unconsumed.
            return false;
        }
        return true;
    }

    /**
     * Steps in the order onTouch moves through them; no code moves back to an earlier one.
     */
    enum State {
        FIRST,
        SECOND,
        THIRD;
    }
}
