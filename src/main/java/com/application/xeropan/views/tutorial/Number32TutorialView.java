/*
 * Shows a looping swipe hint over a scrolling screen: a hand and an arrow fade in, then keep
 * sliding down and easing back while the tutorial text pulses in and out. The view's own
 * ObservableScrollView child is made one screen plus the target view's top offset tall. Each
 * scroll position of that view is copied onto the host scroller passed in, so dragging the overlay
 * scrolls the screen beneath it. When the scroll reaches the target's top, the images fade out and
 * the view removes itself. init reads topPositionView's top once, so the target must already be
 * laid out.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.presentation.HidingScrollListener;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ObservableScrollView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_32)
public class Number32TutorialView extends BaseTutorialView {

    /**
     * Host screen's scroller; init requires it to be an ObservableScrollView, and every overlay
     * scroll position is written into it with setScrollY.
     */
    ScrollView scroller;
    /**
     * Its top, read once in init, sets both the extra height of scrollViewChild and the scroll
     * offset at which the overlay starts hiding.
     */
    View topPositionView;
    /**
     * Vertical travel in pixels of the hand and arrow per stroke; calculateTranslation recomputes
     * it at each startAnimation.
     */
    private int transitionYSize;
    /**
     * Durations in milliseconds: the slow return stroke (HAND_VISIBLE), the quick downward stroke
     * (HAND_NONVISIBLE) and each text fade (HAND_VISIBILITY_CHANGE).
     */
    public static int HAND_VISIBLE = 1500;
    public static int HAND_NONVISIBLE = 250;
    public static int HAND_VISIBILITY_CHANGE = 150;
    /**
     * Computed once at class load as 1500 - 2 * 150 = 1200 ms. The text fade-in ends at 400 ms, so
     * the fade-out starts at 1600 ms and ends at 1750 ms, the same moment the hand's return stroke
     * ends. Assigning HAND_VISIBLE later does not update this value.
     */
    public static int HAND_VISIBILITY_CHANGE_DELAY = HAND_VISIBLE - 2 * HAND_VISIBILITY_CHANGE;

    @ViewById
    ImageView hand;

    @ViewById
    ImageView arrow;

    @ViewById
    ObservableScrollView scrollView;

    @ViewById
    LinearLayout tutorialContainer;

    @ViewById
    RelativeLayout root;

    /**
     * One swipe cycle; the end listener restarts whatever set this field holds, so startAnimation
     * replacing it changes which set loops.
     */
    AnimatorSet moveAnimatorSet;

    @ViewById
    View scrollViewChild;

    public Number32TutorialView(Context context) {
        super(context);
    }

    /**
     * The only constructor that supplies the host scroller and target view; the others leave both
     * null, so init throws for views built with them.
     */
    public Number32TutorialView(Context context, ScrollView scroller, View topPositionView) {
        super(context);
        this.scroller = scroller;
        this.topPositionView = topPositionView;
    }

    public Number32TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number32TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number32TutorialView(Builder builder) {
        super(builder);
    }

    /**
     * Set once the fade-out begins; it blocks further hideImages calls from the scroll listener
     * and stops the swipe loop at the end of its current cycle.
     */
    private boolean isHiding = false;

    @Override
    public void init() {
        // Fails fast, because the scroll mirroring below needs a host scroller of exactly this
        // type.
        if (scroller == null || !(scroller instanceof ObservableScrollView)) {
            throw new RuntimeException("Don't have scrollview or don't ObservableScrollView instance :/");
        }
        showImages();
        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after hideTutorialView is called.
        hand.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTutorialView();
                return false;
            }
        });
        Display display = ((XActivity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: on a 1920 px display with the target at 600 px, the child becomes 2520 px tall,
        // which, for an overlay filling the screen, leaves 600 px of scroll so y can reach the
        // hide threshold.
        final int scrollViewChildHeight = size.y + topPositionView.getTop();
        final int viewTopPosition = topPositionView.getTop();
        scrollViewChild.getLayoutParams().height = scrollViewChildHeight;
        scrollViewChild.requestLayout();
        hand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears itself so later taps don't start the scroll again; fullScroll then drives
                // the overlay toward its bottom, and reaching viewTopPosition triggers the hide in
                // the scroll listener.
                hand.setOnClickListener(null);
                scrollView.fullScroll(FOCUS_DOWN);
            }
        });
        scrollView.setOnTutorialScrollChangedListener(new HidingScrollListener() {
            @Override
            public void onMovedClear(int y) {
                // Mirrors each overlay offset onto the host screen so the content beneath follows
                // the drag.
                scroller.setScrollY(y);
                if (y >= viewTopPosition) {
                    // Without this guard, every scroll callback past the threshold would start
                    // another fade-out.
                    if (!isHiding) {
                        hand.setOnClickListener(null);
                        isHiding = true;
                        hideImages();
                    }
                }
            }
        });
    }

    @Override
    @UiThread
    public void showImages() {
        // Fades the hand and arrow in together over 150 ms, then hands control to the swipe loop.
        tutorialContainer.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator a1 = ObjectAnimator.ofFloat(arrow, "alpha", 0f, 1f);
        a1.setInterpolator(new LinearInterpolator());
        a1.setDuration(150);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(hand, "alpha", 0f, 1f);
        a2.setInterpolator(new LinearInterpolator());
        a2.setDuration(150);
        animatorSet.play(a2).with(a1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is zeroed at start so neither image appears at its old opacity before the
                // fade's first frame.
                arrow.setAlpha(0);
                hand.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel also starts the loop, so the swipe still runs if the fade-in is
                // interrupted.
                startAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Never consumes touches, leaving them to the hand's listeners and the scroll view.
        return false;
    }

    public void startAnimation() {
        // Travel comes from the current display height, so it is recomputed before the animators
        // are built.
        calculateTranslation();
        tutorialContainer.setAlpha(0f);
        moveAnimatorSet = new AnimatorSet();
        ObjectAnimator a1down = ObjectAnimator.ofFloat(hand, "translationY", 0, transitionYSize);
        a1down.setInterpolator(new LinearInterpolator());
        a1down.setDuration(HAND_NONVISIBLE);

        ObjectAnimator arrowDown = ObjectAnimator.ofFloat(arrow, "translationY", 0, transitionYSize);
        arrowDown.setInterpolator(new LinearInterpolator());
        arrowDown.setDuration(HAND_NONVISIBLE);

        ObjectAnimator a2down = ObjectAnimator.ofFloat(hand, "scaleY", 1.0f, 0.7f);
        a2down.setInterpolator(new LinearInterpolator());
        a2down.setDuration(HAND_NONVISIBLE);

        ObjectAnimator a3down = ObjectAnimator.ofFloat(hand, "scaleX", 1.0f, 0.7f);
        a3down.setInterpolator(new LinearInterpolator());
        a3down.setDuration(HAND_NONVISIBLE);

        ObjectAnimator a4down = ObjectAnimator.ofFloat(hand, "rotation", 0f, -45f);
        a4down.setInterpolator(new LinearInterpolator());
        a4down.setDuration(HAND_NONVISIBLE);

        ObjectAnimator tutorialIn = ObjectAnimator.ofFloat(tutorialContainer, "alpha", 0.0f, 1f);
        tutorialIn.setInterpolator(new LinearInterpolator());
        tutorialIn.setDuration(HAND_VISIBILITY_CHANGE);

        ObjectAnimator tutorialOut = ObjectAnimator.ofFloat(tutorialContainer, "alpha", 1.0f, 0.0f);
        tutorialOut.setInterpolator(new LinearInterpolator());
        tutorialOut.setDuration(HAND_VISIBILITY_CHANGE);
        tutorialOut.setStartDelay(HAND_VISIBILITY_CHANGE_DELAY);

        ObjectAnimator a1up = ObjectAnimator.ofFloat(hand, "translationY", transitionYSize, 0);
        a1up.setInterpolator(new LinearInterpolator());
        a1up.setDuration(HAND_VISIBLE);

        ObjectAnimator arrowUp = ObjectAnimator.ofFloat(arrow, "translationY", transitionYSize, 0);
        arrowUp.setInterpolator(new LinearInterpolator());
        arrowUp.setDuration(HAND_VISIBLE);

        ObjectAnimator a2up = ObjectAnimator.ofFloat(hand, "scaleY", 0.7f, 1.0f);
        a2up.setInterpolator(new LinearInterpolator());
        a2up.setDuration(HAND_VISIBLE);

        ObjectAnimator a3up = ObjectAnimator.ofFloat(hand, "scaleX", 0.7f, 1.0f);
        a3up.setInterpolator(new LinearInterpolator());
        a3up.setDuration(HAND_VISIBLE);

        ObjectAnimator a4up = ObjectAnimator.ofFloat(hand, "rotation", -45f, 0f);
        a4up.setInterpolator(new LinearInterpolator());
        a4up.setDuration(HAND_VISIBLE);

        // One cycle: from 0 to 250 ms the hand drops by transitionYSize while shrinking to 70% and
        // tilting to -45 degrees, and the arrow drops with it. From 250 to 1750 ms both return.
        // The text fades in from 250 to 400 ms and fades out from 1600 to 1750 ms, so a cycle
        // lasts 1750 ms.
        moveAnimatorSet.play(a1down).with(a2down).with(a3down).with(a4down).with(arrowDown);
        moveAnimatorSet.play(a1up).with(a2up).with(a3up).with(a4up).with(arrowUp).with(tutorialIn).after(a1down);
        moveAnimatorSet.play(tutorialOut).after(tutorialIn);

        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tutorialContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The same set replays while system animations are enabled. Otherwise the loop
                // stops and the container is left fully visible. Once hiding, the loop just stops.
                if (isHiding) {
                    return;
                }
                if(UiUtils.isAnimationEnabled(getContext())) {
                    moveAnimatorSet.start();
                } else {
                    tutorialContainer.setAlpha(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled cycle is rebuilt from scratch, recomputing the travel, instead of
                // restarting the old set.
                startAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnimatorSet.start();
    }

    @Override
    @UiThread
    public void hideImages() {
        // Fades the hand and arrow out over 150 ms; both normal end and cancel then remove the
        // overlay from the activity.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator a1 = ObjectAnimator.ofFloat(arrow, "alpha", 1f, 0f);
        a1.setInterpolator(new LinearInterpolator());
        a1.setDuration(150);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(hand, "alpha", 1f, 0f);
        a2.setInterpolator(new LinearInterpolator());
        a2.setDuration(150);
        animatorSet.play(a2).with(a1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeTutorialView((Activity) getContext());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeTutorialView((Activity) getContext());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void calculateTranslation() {
        // The context is cast to Activity here and to XActivity in init, so the view must be
        // created with an activity context.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Integer division in this order: a 1920 px tall display gives 1920 / 12 = 160, then * 5 =
        // 800, then / 8 = 100 px; a 1000 px display gives 83, then 415, then 51 px.
        transitionYSize = size.y / 12 * 5;
        transitionYSize = transitionYSize / 8;
    }
}
