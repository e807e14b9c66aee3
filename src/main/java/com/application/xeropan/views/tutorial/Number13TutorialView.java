/*
 * Guides a scroll gesture with a hand and an arrow over an overlay ObservableScrollView, and
 * mirrors the overlay's scroll offset onto the scroller passed to the three-argument constructor.
 * init needs that scroller to be an ObservableScrollView and throws otherwise. showImages fades
 * the hand and arrow in, then startAnimation loops a press-and-release motion. Once the scroll
 * distance reaches the point where bottomPositionView's bottom meets the scroller's bottom, hide
 * detaches the listeners. hideImages then fades the hand and arrow out, removes the view and calls
 * clear.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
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

@EViewGroup(R.layout.view_tutorial_number_13)
public class Number13TutorialView extends BaseTutorialView {

    /**
     * The vertical travel of the hand and arrow in pixels, set by calculateTranslation at the
     * start of each startAnimation call.
     */
    private int transitionYSize;

    public static int HAND_VISIBLE = 1500;
    public static int HAND_NONVISIBLE = 250;
    public static int HAND_VISIBILITY_CHANGE = 150;
    /**
     * 1500 - 2 × 150 = 1200 ms. The container fades in for 150 ms, waits 1200 ms and fades out for
     * 150 ms, so it ends exactly as the 1500 ms upward stroke ends.
     */
    public static int HAND_VISIBILITY_CHANGE_DELAY = HAND_VISIBLE - (HAND_VISIBILITY_CHANGE * 2);

    @ViewById
    LinearLayout tutorialContainer;

    @ViewById
    ImageView arrow;

    @ViewById
    ImageView hand;

    @ViewById
    ObservableScrollView scrollView;

    @ViewById
    RelativeLayout root;

    @ViewById
    View scrollViewChild;

    AnimatorSet moveAnimatorSet;

    /**
     * Set by hide so that further scroll callbacks past the threshold do not call hide again.
     */
    private boolean isHiding = false;

    /**
     * The host scroll view, driven by the overlay's scroll distance; only the three-argument
     * constructor sets it.
     */
    ScrollView scroller;
    private View bottomPositionView;

    public Number13TutorialView(Context context) {
        super(context);
    }

    public Number13TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number13TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is the only constructor that supplies scroller and bottomPositionView. Views built with
     * any other constructor throw in init.
     */
    public Number13TutorialView(Context context, ScrollView scroller, View bottomPositionView) {
        super(context);
        this.scroller = scroller;
        this.bottomPositionView = bottomPositionView;
    }

    public Number13TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init(){
        if (scroller != null && scroller instanceof ObservableScrollView) {
            showImages();

            Point size = new Point();
            ((XActivity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
            // The overlay child's height becomes bottomPositionView's height plus screen height
            // minus scroller height, for example 200 + 1920 - 1500 = 620 px, giving the overlay
            // room to scroll.
            final int extraPlus = bottomPositionView.getHeight() + size.y - scroller.getHeight();
            // This is the scroll distance at which bottomPositionView's bottom edge reaches the
            // scroller's bottom, for example a bottom of 1800 with a 1500 px scroller gives 300.
            final int viewBottomPosition = bottomPositionView.getBottom() - scroller.getHeight();

            // A new height takes effect only after requestLayout.
            scrollViewChild.getLayoutParams().height = extraPlus;
            scrollViewChild.requestLayout();

            hand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is removed before scrolling, so repeated taps do not
                    // trigger the scroll again.
                    hand.setOnClickListener(null);
                    // Scrolls the overlay to its end.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });

            scrollView.setOnTutorialScrollChangedListener(new HidingScrollListener() {
                @Override
                public void onMovedClear(int distance) {
                    // Each overlay movement is copied onto the host scroller so the two stay at
                    // the same offset.
                    scroller.setScrollY(distance);
                    Log.d("scrollstate:", "distance: " + distance + "viewBottomPosition: " + viewBottomPosition);
                    // With the example threshold of 300, any distance of 300 or more hides the
                    // tutorial, and only once because of isHiding.
                    if (distance >= viewBottomPosition && !isHiding) {
                        hide();
                    }
                }
            });

            // A negative threshold means the target's bottom already sits above the scroller's
            // bottom edge with no scrolling, so the tutorial hides at once.
            if(viewBottomPosition < 0){
                hide();
            }
        }
        else {
            throw new RuntimeException("Don't have scrollview or don't ObservableScrollView instance :/");
        }
    }

    @UiThread
    public void hide() {
        // The flag is set before anything else so scroll callbacks arriving during the hide are
        // ignored.
        isHiding = true;

        hand.setOnClickListener(null);
        scrollView.setOnTutorialScrollChangedListener(null);

        hideImages();
    }

    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(arrow, "alpha", 0f, 1f);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setDuration(150);

        ObjectAnimator handAnimator = ObjectAnimator.ofFloat(hand, "alpha", 0f, 1f);
        handAnimator.setInterpolator(new LinearInterpolator());
        handAnimator.setDuration(150);

        // Hand and arrow fade in together over 150 ms. Ending or cancelling both hand off to the
        // looping gesture.
        animatorSet.play(handAnimator).with(arrowAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The alphas are zeroed at start so neither view shows at full opacity before the
                // fade begins.
                arrow.setAlpha(0f);
                hand.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                startAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Returning false leaves every touch unconsumed by this handler.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Each cycle runs a 250 ms down phase, then a 1500 ms up phase in which the hand returns,
     * scales back and unrotates, and the container fades in and out; one cycle lasts 1750 ms.
     */
    public void startAnimation(){
        calculateTranslation();
        // The container fades in only after the down phase, so it starts transparent to stay
        // hidden during that phase.
        tutorialContainer.setAlpha(0f);
        moveAnimatorSet = new AnimatorSet();

        ObjectAnimator handAnimatorDown = ObjectAnimator.ofFloat(hand, "translationY", 0, transitionYSize);
        handAnimatorDown.setInterpolator(new LinearInterpolator());
        handAnimatorDown.setDuration(HAND_NONVISIBLE);

        ObjectAnimator arrowAnimatorDown = ObjectAnimator.ofFloat(arrow, "translationY", 0, transitionYSize);
        arrowAnimatorDown.setInterpolator(new LinearInterpolator());
        arrowAnimatorDown.setDuration(HAND_NONVISIBLE);

        ObjectAnimator handAnimatorDownY = ObjectAnimator.ofFloat(hand, "scaleY", 1f, 0.7f);
        handAnimatorDownY.setInterpolator(new LinearInterpolator());
        handAnimatorDownY.setDuration(HAND_NONVISIBLE);

        ObjectAnimator handAnimatorDownX = ObjectAnimator.ofFloat(hand, "scaleX", 1f, 0.7f);
        handAnimatorDownX.setInterpolator(new LinearInterpolator());
        handAnimatorDownX.setDuration(HAND_NONVISIBLE);

        ObjectAnimator handAnimatorDownRotate = ObjectAnimator.ofFloat(hand, "rotation", 0, -45);
        handAnimatorDownRotate.setInterpolator(new LinearInterpolator());
        handAnimatorDownRotate.setDuration(HAND_NONVISIBLE);

        ObjectAnimator tutorialContainerAnimatorIn = ObjectAnimator.ofFloat(tutorialContainer, "alpha", 0f, 1f);
        tutorialContainerAnimatorIn.setInterpolator(new LinearInterpolator());
        tutorialContainerAnimatorIn.setDuration(HAND_VISIBILITY_CHANGE);

        ObjectAnimator tutorialContainerAnimatorOut = ObjectAnimator.ofFloat(tutorialContainer, "alpha", 1f, 0f);
        tutorialContainerAnimatorOut.setInterpolator(new LinearInterpolator());
        tutorialContainerAnimatorOut.setDuration(HAND_VISIBILITY_CHANGE);
        tutorialContainerAnimatorOut.setStartDelay(HAND_VISIBILITY_CHANGE_DELAY);

        ObjectAnimator handAnimatorUp = ObjectAnimator.ofFloat(hand, "translationY", transitionYSize, 0);
        handAnimatorUp.setInterpolator(new LinearInterpolator());
        handAnimatorUp.setDuration(HAND_VISIBLE);

        ObjectAnimator arrowAnimatorUp = ObjectAnimator.ofFloat(arrow, "translationY", transitionYSize, 0);
        arrowAnimatorUp.setInterpolator(new LinearInterpolator());
        arrowAnimatorUp.setDuration(HAND_VISIBLE);

        ObjectAnimator handAnimatorUpY = ObjectAnimator.ofFloat(hand, "scaleY", 0.7f, 1f);
        handAnimatorUpY.setInterpolator(new LinearInterpolator());
        handAnimatorUpY.setDuration(HAND_VISIBLE);

        ObjectAnimator handAnimatorUpX = ObjectAnimator.ofFloat(hand, "scaleX", 0.7f, 1f);
        handAnimatorUpX.setInterpolator(new LinearInterpolator());
        handAnimatorUpX.setDuration(HAND_VISIBLE);

        ObjectAnimator handAnimatorUpRotate = ObjectAnimator.ofFloat(hand, "rotation", -45, 0);
        handAnimatorUpRotate.setInterpolator(new LinearInterpolator());
        handAnimatorUpRotate.setDuration(HAND_VISIBLE);

        moveAnimatorSet.play(handAnimatorDown).with(handAnimatorDownY);
        moveAnimatorSet.play(handAnimatorUp).with(handAnimatorUpY).with(handAnimatorUpX).with(handAnimatorUpRotate).with(arrowAnimatorUp).with(tutorialContainerAnimatorIn).after(handAnimatorDown);
        // With its 1200 ms delay, the fade-out starts 1350 ms into the up phase.
        moveAnimatorSet.play(tutorialContainerAnimatorOut).after(tutorialContainerAnimatorIn);

        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Loop the hand gesture while animations are enabled
                if(UiUtils.isAnimationEnabled(getContext())){
                    // The same set is restarted, so the loop repeats until animations are disabled
                    // or clear removes this listener.
                    moveAnimatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel rebuilds the whole set through startAnimation, recomputing the travel.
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
        // The hand and arrow fade out together over 150 ms before the view is removed.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(arrow, "alpha", 1f, 0f);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setDuration(150);

        ObjectAnimator handAnimator = ObjectAnimator.ofFloat(hand, "alpha", 1f, 0f);
        handAnimator.setInterpolator(new LinearInterpolator());
        handAnimator.setDuration(150);

        animatorSet.play(handAnimator).with(arrowAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal and clear run on both end and cancel, so the view is always detached
                // once the fade stops.
                removeTutorialView((Activity) getContext());
                clear();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeTutorialView((Activity) getContext());
                clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void calculateTranslation(){
        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        // The arithmetic is integer, for example a 1920 px screen gives (1920 / 12) × 5 / 8 = 160
        // × 5 / 8 = 100 px.
        transitionYSize = (size.y / 12) * 5 / 8;
    }

    /**
     * Detaches the scroll listener and the loop's listeners, which stops any further restart. The
     * set that is running is left to finish.
     */
    public void clear(){
        scrollView.setOnTutorialScrollChangedListener(null);
        if(moveAnimatorSet != null){
            moveAnimatorSet.removeAllListeners();
        }
    }
}
