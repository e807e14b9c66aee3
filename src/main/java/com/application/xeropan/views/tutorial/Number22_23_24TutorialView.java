/*
 * Runs a two-step tutorial overlay. After the first layout pass it animates in a doctor image, a
 * time-machine image and a text bubble. The first touch anywhere fades that group out, and once
 * the fade ends it brings in a second group made of another doctor, its text and an arrow
 * container. The state field records which step is showing, and onTouch is the only place that
 * moves it from FIRST to SECOND. In the second step a touch-down counts only when it falls within
 * getRadius() of getPoint(). The show methods read measured sizes, so they must run after layout.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_22_23_24)
public class Number22_23_24TutorialView extends BaseTutorialView {

    /**
     * Tutorial step. FIRST lasts until the first touch-down, which sets SECOND, and nothing sets
     * it back to FIRST.
     */
    enum State {
        FIRST, SECOND
    }

    /**
     * Handed to setSurfaceView in init. Like every view field here, it stays null until the layout
     * is bound to the fields by id.
     */
    @ViewById
    DrawerView drawerView;
    @ViewById
    LinearLayout tutorialContainer;
    @ViewById
    ImageView doctor;
    @ViewById
    LinearLayout textContainer;
    @ViewById
    LinearLayout arrowContainer;
    @ViewById
    ImageView arrow;
    @ViewById
    AutoResizeTextView text;
    @ViewById
    ImageView timeMachine;
    @ViewById
    RelativeLayout tutorialContainerSecond;
    @ViewById
    ImageView timeMachineDoctor;
    @ViewById
    LinearLayout timeMachineDoctorTextContainer;
    @ViewById
    AutoResizeTextView timeMachineDoctorText;

    /**
     * Each new instance starts at FIRST. onTouch sets SECOND in the same call that starts the
     * first group's fade-out.
     */
    State state = State.FIRST;

    public Number22_23_24TutorialView(Builder builder) {
        super(builder);
    }

    public Number22_23_24TutorialView(Context context) {
        super(context);
    }

    public Number22_23_24TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number22_23_24TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        // A touch on the arrow hides the whole tutorial. Returning false means this listener does
        // not report the event as consumed.
        arrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTutorialView();
                return false;
            }
        });
        setSurfaceView(drawerView);
        setVisibility(View.VISIBLE);
        // Waits for the first global layout so the measured sizes read by showFirstContainer are
        // known. The listener removes itself before doing anything, so the intro plays once even
        // though global layout fires again on later passes.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number22_23_24TutorialView.this, this);
                showFirstContainer();
            }
        });
        // The auto-resizing text is bounded between the tiny and extra-big dimensions before it is
        // fitted.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_tiny));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_x_big));
        text.resizeText();
    }

    public void showFirstContainer() {

        tutorialContainer.requestLayout();
        tutorialContainer.setVisibility(View.VISIBLE);

        // Putting the pivot at the bottom centre makes the scale-up grow the time machine out of
        // its base. For example, a 201×120 image gets pivot (100, 120), because the integer
        // division drops the half pixel.
        timeMachine.setPivotX(timeMachine.getMeasuredWidth() / 2);
        timeMachine.setPivotY(timeMachine.getMeasuredHeight());

        // Timing: the doctor fade and both time-machine scales run together for 150 ms. The
        // after() clause then fades the text bubble in while it slides up 40 px for another 150
        // ms, so the intro lasts 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator doctorFadeAnimator = ObjectAnimator.ofFloat(doctor, "alpha", 0f, 1f);
        doctorFadeAnimator.setInterpolator(new LinearInterpolator());
        doctorFadeAnimator.setDuration(150L);

        ObjectAnimator textContainerFadeAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
        textContainerFadeAnimator.setInterpolator(new LinearInterpolator());
        textContainerFadeAnimator.setDuration(150L);
        ObjectAnimator textContainerTranslateAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", 40, 0);
        textContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        textContainerTranslateAnimator.setDuration(150L);

        ObjectAnimator timeMachineAnimatorY = ObjectAnimator.ofFloat(timeMachine, "scaleY", 0, 1f);
        timeMachineAnimatorY.setInterpolator(new OvershootInterpolator());
        timeMachineAnimatorY.setDuration(150L);
        ObjectAnimator timeMachineAnimatorX = ObjectAnimator.ofFloat(timeMachine, "scaleX", 0, 1f);
        timeMachineAnimatorX.setInterpolator(new OvershootInterpolator());
        timeMachineAnimatorX.setDuration(150L);

        animatorSet.play(doctorFadeAnimator).with(timeMachineAnimatorX).with(timeMachineAnimatorY);
        animatorSet.play(textContainerFadeAnimator).with(textContainerTranslateAnimator).after(doctorFadeAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {

            // Every animated value is reset when the set starts. The text animators are held back
            // by after(), so without this reset the bubble would show at its previous alpha during
            // the first 150 ms.
            @Override
            public void onAnimationStart(Animator animation) {
                timeMachine.setScaleX(0f);
                timeMachine.setScaleY(0f);
                doctor.setAlpha(0f);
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

    /**
     * Fades the first group out and calls listener when the set ends or is cancelled. onTouch uses
     * that callback to chain showSecondContainer. Each animator starts from the view's current
     * value, so a call made mid-intro carries on from where the intro stopped instead of jumping
     * to fully visible.
     */
    public void hideFirstContainer(final DismissListener listener) {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator doctorFadeAnimator = ObjectAnimator.ofFloat(doctor, "alpha", doctor.getAlpha(), 0f);
        doctorFadeAnimator.setInterpolator(new LinearInterpolator());
        doctorFadeAnimator.setDuration(150L);

        ObjectAnimator textContainerFadeAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", textContainer.getAlpha(), 0f);
        textContainerFadeAnimator.setInterpolator(new LinearInterpolator());
        textContainerFadeAnimator.setDuration(150L);
        ObjectAnimator textContainerTranslateAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", textContainer.getTranslationY(), 40);
        textContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        textContainerTranslateAnimator.setDuration(150L);

        ObjectAnimator timeMachineAnimatorY = ObjectAnimator.ofFloat(timeMachine, "scaleY", timeMachine.getScaleY(), 0f);
        timeMachineAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
        timeMachineAnimatorY.setDuration(150L);
        ObjectAnimator timeMachineAnimatorX = ObjectAnimator.ofFloat(timeMachine, "scaleX", timeMachine.getScaleX(), 0f);
        timeMachineAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        timeMachineAnimatorX.setDuration(150L);

        // Unlike the intro, all five animators start together, so the fade-out lasts 150 ms.
        animatorSet.play(doctorFadeAnimator).with(timeMachineAnimatorX).with(timeMachineAnimatorY);
        animatorSet.play(textContainerFadeAnimator).with(textContainerTranslateAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Alpha is forced to 0 on end and on cancel alike, so the first group is left hidden
            // and the listener still runs when the set is cut short.
            @Override
            public void onAnimationEnd(Animator animation) {
                doctor.setAlpha(0f);
                textContainer.setAlpha(0f);
                if (listener != null) {
                    listener.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                doctor.setAlpha(0f);
                textContainer.setAlpha(0f);
                if (listener != null) {
                    listener.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();

    }


    /**
     * Nothing to do here: the first group appears through showFirstContainer after layout, and the
     * second through showSecondContainer.
     */
    @Override
    @UiThread
    public void showImages() {
    }

    /**
     * Maps the hide hook to the second group's fade-out.
     */
    @Override
    @UiThread
    public void hideImages() {
        hideSecondContainer();
    }

    /**
     * Lays out and animates in the second group. It is reached through hideFirstContainer's
     * listener, so it runs after the first group has faded. It reads timeMachineDoctor's measured
     * width and getRadius(), so both must be settled before the call.
     */
    @UiThread
    public void showSecondContainer() {

        LinearLayout.LayoutParams arrowParam = (LinearLayout.LayoutParams) arrowContainer.getLayoutParams();
        // setMargins takes pixels: 40 px above the arrow container and half the radius below it.
        // For example, a radius of 120 gives a 60 px bottom margin. requestLayout applies the
        // change.
        arrowParam.setMargins(0, 40, 0, getRadius() / 2);
        arrowContainer.requestLayout();

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) timeMachineDoctorTextContainer.getLayoutParams();
        // Insets the text bubble on the right by half the doctor's measured width, for example 90
        // px for a 180 px wide image.
        param.setMargins(0, 0, timeMachineDoctor.getMeasuredWidth() / 2, 0);
        timeMachineDoctorTextContainer.requestLayout();

        timeMachineDoctorText.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        timeMachineDoctorText.setMaxTextSize(getResources().getDimension(R.dimen.text_big_xx));
        timeMachineDoctorText.resizeText();

        tutorialContainerSecond.setVisibility(View.VISIBLE);

        // All five animators start together and last 150 ms. The arrow container slides up 45 px
        // and fades in, the doctor fades in, and the text bubble slides up 40 px and fades in.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator doctorFadeAnimator = ObjectAnimator.ofFloat(timeMachineDoctor, "alpha", 0f, 1f);
        doctorFadeAnimator.setInterpolator(new LinearInterpolator());
        doctorFadeAnimator.setDuration(150L);

        ObjectAnimator textContainerFadeAnimator = ObjectAnimator.ofFloat(timeMachineDoctorTextContainer, "alpha", 0f, 1f);
        textContainerFadeAnimator.setInterpolator(new LinearInterpolator());
        textContainerFadeAnimator.setDuration(150L);
        ObjectAnimator textContainerTranslateAnimator = ObjectAnimator.ofFloat(timeMachineDoctorTextContainer, "translationY", 40, 0);
        textContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        textContainerTranslateAnimator.setDuration(150L);

        ObjectAnimator arrowContainerTranslateAnimator = ObjectAnimator.ofFloat(arrowContainer, "translationY", 45, 0);
        arrowContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        arrowContainerTranslateAnimator.setDuration(150L);
        ObjectAnimator arrowFadeAnimator = ObjectAnimator.ofFloat(arrowContainer, "alpha", 0f, 1f);
        arrowFadeAnimator.setInterpolator(new LinearInterpolator());
        arrowFadeAnimator.setDuration(150L);

        animatorSet.play(arrowContainerTranslateAnimator).with(arrowFadeAnimator).with(doctorFadeAnimator).with(textContainerTranslateAnimator).with(textContainerFadeAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            // The three views are zeroed at start so the first frame does not show the alpha left
            // over from a previous hide.
            @Override
            public void onAnimationStart(Animator animation) {
                arrowContainer.setAlpha(0f);
                timeMachineDoctorTextContainer.setAlpha(0f);
                timeMachineDoctor.setAlpha(0f);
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

        // A separate view Animation from the resources runs on the arrow container alongside the
        // property animators.
        Animation animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_anim_down);
        arrowContainer.startAnimation(animationDown);

    }

    /**
     * Fades the second group out in a chain of three 150 ms steps, 450 ms in all: the doctor
     * first, then the text bubble sliding down to 40 px, then the arrow container sliding down to
     * 40 px. Start values are read from the views, so a hide during the show continues smoothly.
     */
    public void hideSecondContainer() {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator doctorFadeAnimator = ObjectAnimator.ofFloat(timeMachineDoctor, "alpha", timeMachineDoctor.getAlpha(), 0f);
        doctorFadeAnimator.setInterpolator(new LinearInterpolator());
        doctorFadeAnimator.setDuration(150L);

        ObjectAnimator textContainerFadeAnimator = ObjectAnimator.ofFloat(timeMachineDoctorTextContainer, "alpha", timeMachineDoctorTextContainer.getAlpha(), 0f);
        textContainerFadeAnimator.setInterpolator(new LinearInterpolator());
        textContainerFadeAnimator.setDuration(150L);
        ObjectAnimator textContainerTranslateAnimator = ObjectAnimator.ofFloat(timeMachineDoctorTextContainer, "translationY", timeMachineDoctorTextContainer.getTranslationY(), 40);
        textContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        textContainerTranslateAnimator.setDuration(150L);

        ObjectAnimator arrowContainerTranslateAnimator = ObjectAnimator.ofFloat(arrowContainer, "translationY", arrowContainer.getTranslationY(), 40);
        arrowContainerTranslateAnimator.setInterpolator(new LinearInterpolator());
        arrowContainerTranslateAnimator.setDuration(150L);
        ObjectAnimator arrowFadeAnimator = ObjectAnimator.ofFloat(arrowContainer, "alpha", arrowContainer.getAlpha(), 0f);
        arrowFadeAnimator.setInterpolator(new LinearInterpolator());
        arrowFadeAnimator.setDuration(150L);

        animatorSet.play(doctorFadeAnimator);
        animatorSet.play(textContainerFadeAnimator).with(textContainerTranslateAnimator).after(doctorFadeAnimator);
        animatorSet.play(arrowFadeAnimator).with(arrowContainerTranslateAnimator).after(textContainerFadeAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Alpha is forced to 0 on end and on cancel so the group is left invisible even when
            // the chain is interrupted.
            @Override
            public void onAnimationEnd(Animator animation) {
                arrowContainer.setAlpha(0f);
                timeMachineDoctorTextContainer.setAlpha(0f);
                timeMachineDoctor.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                arrowContainer.setAlpha(0f);
                timeMachineDoctorTextContainer.setAlpha(0f);
                timeMachineDoctor.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();

    }

    /**
     * Distance is Euclidean, from the raw screen touch to getPoint(). For example, point (100,
     * 200) and touch (130, 240) give differences of 30 and 40, a distance of 50, which is inside
     * for a radius of 60.
     */
    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        boolean handled = false;
        float differenceX = Math.abs(event.getRawX() - getPoint().x);
        float differenceY = Math.abs(event.getRawY() - getPoint().y);
        double distance = Math.sqrt(Math.pow(differenceX, 2) + Math.pow(differenceY, 2));
        // In SECOND only a touch-down inside that circle closes the tutorial. Touches outside the
        // circle fall through unhandled.
        if (event.getAction() == MotionEvent.ACTION_DOWN && state == State.SECOND && distance < getRadius()) {
            hideTutorialView();
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && state == State.FIRST) {
            getHideCallback().onClick(this);
            hideFirstContainer(new DismissListener() {
                @Override
                public void dismiss() {
                    showSecondContainer();
                }
            });
            addRadiusPadding(getResources().getDimension(R.dimen.gap_small));
            animateIn();
            state = State.SECOND;
            handled = true;
        }
        // Only ACTION_DOWN events that match one of the two branches return true. Every other
        // event returns false.
        return handled;
    }

}
