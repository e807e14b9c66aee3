/*
 * Shows a tutorial hint of a hand and an arrow that slide sideways in a loop to point at a target.
 * The target is either an AndEngine entity in a game scene or the indicator inside item 3 of a
 * RecyclerView. init measures the screen, sets up the hand's click handler and calls showImages.
 * showImages fades the images in and then passes control to startAnimation, whose move loop
 * restarts itself. A tap on the hand, or an updateCoords call that finds the target past a screen
 * threshold, sets isHiding; that flag ends the loop and keeps the hide and its scene or list side
 * effects to one run.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.fallback.views.IslandFallbackIndicatorView;
import com.application.xeropan.fallback.views.IslandFallbackItemView;
import com.application.xeropan.game.scenes.GameScene;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ScrollHandleRecyclerView;

import org.andengine.entity.IEntity;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_17)
public class Number17TutorialView extends BaseTutorialView {
    /**
     * Durations in milliseconds: each cycle spends HAND_VISIBLE moving the hand in and
     * HAND_NONVISIBLE moving it back out. HAND_VISIBILITY_CHANGE is the length of the container's
     * fade in and of its fade out.
     */
    public static int HAND_VISIBLE = 1500;
    public static int HAND_NONVISIBLE = 250;
    public static int HAND_VISIBILITY_CHANGE = 150;
    /**
     * Start delay of the container fade-out, chosen so the fade ends exactly when the inward move
     * does. With the defaults 1500 - 2 * 150 = 1200, so the fade-out runs from 150 + 1200 = 1350
     * ms to 1500 ms. The fields are static but not final, so changing one of them later does not
     * update this value.
     */
    public static int HAND_VISIBILITY_CHANGE_DELAY = HAND_VISIBLE - 2 * HAND_VISIBILITY_CHANGE;

    @ViewById
    LinearLayout root;

    @ViewById
    LinearLayout tutorialContainer;

    @ViewById
    ImageView hand;

    @ViewById
    ImageView arrow;

    int scrollPosition;

    /**
     * Screen-x thresholds set in init: minPosition is compared with the game entity's scene x, and
     * maxPosition with the list indicator's screen x.
     */
    int minPosition;
    int maxPosition;

    /**
     * Scratch arrays for the entity's scene position and the indicator's screen position;
     * updateCoords replaces each one on every check.
     */
    float[] objCenterPos;
    int[] indicatorPos;

    AnimatorSet moveAnimatorSet;

    /**
     * Horizontal offset in pixels from which the hand and arrow slide in, derived from the screen
     * height in calculateTranslation.
     */
    private int transitionYSize;
    /**
     * The Builder constructors set either iEntity with gameScene or recyclerView, and whichever is
     * non-null selects the branch taken in the click handler and in updateCoords.
     */
    private IEntity iEntity;
    private GameScene gameScene;
    private RecyclerView recyclerView;
    /**
     * Set once hiding starts; it stops the move loop from restarting and keeps the hide side
     * effects from running twice.
     */
    private boolean isHiding = false;

    public Number17TutorialView(Context context) {
        super(context);
    }

    public Number17TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number17TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number17TutorialView(Builder builder, RecyclerView recyclerView) {
        super(builder);
        this.recyclerView = recyclerView;
    }

    public Number17TutorialView(Builder builder, IEntity iEntity, GameScene gameScene) {
        super(builder);
        this.iEntity = iEntity;
        this.gameScene = gameScene;
    }

    @Override
    public void init() {
        Point point = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(point);
        // Both thresholds sit 50 px either side of four fifths of the screen width, using integer
        // division: on a 1080 px wide display 1080 / 5 * 4 = 864, giving minPosition 914 and
        // maxPosition 814.
        minPosition = point.x / 5 * 4 + 50;
        maxPosition = point.x / 5 * 4 - 50;

        hand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Game case: hide once, tell the scene to move to the tutorial indicator, then
                // drop the scene reference so the scene is not called again.
                if (iEntity != null) {
                    if (!isHiding) {
                        // Removing the listener first makes further taps do nothing while the hide
                        // is under way.
                        hand.setOnClickListener(null);

                        hide();
                        isHiding = true;
                        gameScene.moveToTutorialIndicator();
                        gameScene = null;
                    }
                } else if (recyclerView != null) {
                    // List case: stop any fling and lock user scrolling before the programmatic
                    // scroll to item 3. The cast requires recyclerView to be a
                    // ScrollHandleRecyclerView.
                    if (!isHiding) {
                        recyclerView.stopScroll();
                        ((ScrollHandleRecyclerView)recyclerView).setScrollingEnabled(false);
                        hand.setOnClickListener(null);
                        recyclerView.smoothScrollToPosition(3);

                        hide();
                        isHiding = true;
                    }
                }
            }
        });

        // The arrays must exist before updateCoords reads them; setClickable(false) keeps this
        // container itself from taking clicks.
        objCenterPos = new float[2];
        indicatorPos = new int[2];
        setClickable(false);
        showImages();
    }

    @Override
    @UiThread
    public void showImages() {
        // The offset must be known before the listener below puts the images at their start
        // position.
        calculateTranslation();

        tutorialContainer.setVisibility(VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator arrowAlpha = ObjectAnimator.ofFloat(arrow, "alpha", 0f, 1f);
        arrowAlpha.setInterpolator(new LinearInterpolator());
        arrowAlpha.setDuration(150L);

        ObjectAnimator handAlpha = ObjectAnimator.ofFloat(hand, "alpha", 0f, 1f);
        handAlpha.setInterpolator(new LinearInterpolator());
        handAlpha.setDuration(150L);

        animatorSet.play(handAlpha).with(arrowAlpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Places the hand and arrow at the start pose that the move loop animates from:
                // offset by transitionYSize, with the hand at 70% scale. This avoids a jump when
                // startAnimation takes over.
                arrow.setTranslationX(transitionYSize);
                hand.setTranslationX(transitionYSize);
                hand.setScaleX(0.7f);
                hand.setScaleY(0.7f);

                arrow.setAlpha(0f);
                hand.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The move loop starts whether the fade-in finishes or is cancelled.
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Never consumes a touch.
        return false;
    }

    /**
     * Checks whether the target has passed its threshold and, if it has, hides the tutorial once.
     * In the game case the entity's local origin (0, 0) is converted to scene coordinates and its
     * x is compared with minPosition. In the list case the screen x of the innermost indicator
     * view in item 3 is compared with maxPosition.
     */
    public void updateCoords() {
        if (iEntity != null) {
            objCenterPos = new float[2];
            if (iEntity.convertLocalToSceneCoordinates(objCenterPos)[0] < minPosition) {
                // Locking on this makes the test and the set of isHiding one step, so concurrent
                // calls run the hide and the scene notification only once.
                synchronized(this) {
                    if (!isHiding) {
                        hide();
                        isHiding = true;
                        gameScene.moveToTutorialIndicator();
                        gameScene = null;
                    }
                }
            }
        } else if (recyclerView != null) {
            // Item 3 may have no view holder or view yet; then there is nothing to measure and the
            // check is skipped.
            if (recyclerView.findViewHolderForPosition(3) == null || recyclerView.findViewHolderForPosition(3).itemView == null)
                return;
            indicatorPos = new int[2];
            ((IslandFallbackIndicatorView)((IslandFallbackItemView)recyclerView.findViewHolderForPosition(3).itemView).getIndicatorContainer().getChildAt(0)).getChildAt(0).getLocationOnScreen(indicatorPos);
            // Passing maxPosition (814 on a 1080 px wide screen) locks the list and hides the
            // tutorial.
            if (indicatorPos[0] < maxPosition) {
                synchronized(this) {
                    if (!isHiding) {
                        ((ScrollHandleRecyclerView)recyclerView).setScrollingEnabled(false);
                        recyclerView.stopScroll();
                        hide();
                        isHiding = true;
                    }
                }
            }
        }
    }

    /**
     * Runs hideTutorialView on the UI thread, so this method returns before the hide happens and
     * callers set isHiding right after it.
     */
    @UiThread
    public void hide() {
        hideTutorialView();
    }

    /**
     * Builds and starts one cycle of the pointing motion; the end listener restarts the same set
     * until isHiding is set.
     */
    public void startAnimation() {
        tutorialContainer.setAlpha(0f);

        moveAnimatorSet = new AnimatorSet();
        ObjectAnimator handTranslationX = ObjectAnimator.ofFloat(hand, "translationX", transitionYSize, 0f);
        handTranslationX.setInterpolator(new LinearInterpolator());
        handTranslationX.setDuration(HAND_VISIBLE);

        ObjectAnimator arrowTranslationX = ObjectAnimator.ofFloat(arrow, "translationX", transitionYSize, 0f);
        arrowTranslationX.setInterpolator(new LinearInterpolator());
        arrowTranslationX.setDuration(HAND_VISIBLE);

        ObjectAnimator handScaleY = ObjectAnimator.ofFloat(hand, "scaleY", 0.7f, 1f);
        handScaleY.setInterpolator(new LinearInterpolator());
        handScaleY.setDuration(HAND_VISIBLE);

        ObjectAnimator handScaleX = ObjectAnimator.ofFloat(hand, "scaleX", 0.7f, 1f);
        handScaleX.setInterpolator(new LinearInterpolator());
        handScaleX.setDuration(HAND_VISIBLE);

        ObjectAnimator handRotate = ObjectAnimator.ofFloat(hand, "rotation", 0f, -45f);
        handRotate.setInterpolator(new LinearInterpolator());
        handRotate.setDuration(HAND_VISIBLE);

        ObjectAnimator tutorialContainerAlpha = ObjectAnimator.ofFloat(tutorialContainer, "alpha", 0f, 1f);
        tutorialContainerAlpha.setInterpolator(new LinearInterpolator());
        tutorialContainerAlpha.setDuration(HAND_VISIBILITY_CHANGE);

        ObjectAnimator tutorialContainerAlphaOut = ObjectAnimator.ofFloat(tutorialContainer, "alpha", 1f, 0f);
        tutorialContainerAlphaOut.setInterpolator(new LinearInterpolator());
        tutorialContainerAlphaOut.setDuration(HAND_VISIBILITY_CHANGE);
        tutorialContainerAlphaOut.setStartDelay(HAND_VISIBILITY_CHANGE_DELAY);

        ObjectAnimator handTranslationXOut = ObjectAnimator.ofFloat(hand, "translationX", 0f, transitionYSize);
        handTranslationXOut.setInterpolator(new LinearInterpolator());
        handTranslationXOut.setDuration(HAND_NONVISIBLE);

        ObjectAnimator arrowTranslationXOut = ObjectAnimator.ofFloat(arrow, "translationX", 0f, transitionYSize);
        arrowTranslationXOut.setInterpolator(new LinearInterpolator());
        arrowTranslationXOut.setDuration(HAND_NONVISIBLE);

        ObjectAnimator handScaleYOut = ObjectAnimator.ofFloat(hand, "scaleY", 1f, 0.7f);
        handScaleYOut.setInterpolator(new LinearInterpolator());
        handScaleYOut.setDuration(HAND_NONVISIBLE);

        ObjectAnimator handScaleXOut = ObjectAnimator.ofFloat(hand, "scaleX", 1f, 0.7f);
        handScaleXOut.setInterpolator(new LinearInterpolator());
        handScaleXOut.setDuration(HAND_NONVISIBLE);

        ObjectAnimator handRotateOut = ObjectAnimator.ofFloat(hand, "rotation", -45f, 0f);
        handRotateOut.setInterpolator(new LinearInterpolator());
        handRotateOut.setDuration(HAND_NONVISIBLE);

        // One cycle with the defaults: for 1500 ms the hand and arrow slide from transitionYSize
        // to 0 while the hand grows from 0.7 to 1 and turns to -45 degrees. For the next 250 ms
        // they move back, shrink and turn back. The container fades in over 0–150 ms and out over
        // 1350–1500 ms, so it is invisible during the return.
        moveAnimatorSet.play(handTranslationX).with(handScaleY).with(handScaleX).with(handRotate).with(arrowTranslationX).with(tutorialContainerAlpha);
        moveAnimatorSet.play(handTranslationXOut).with(handScaleYOut).with(handScaleXOut).with(handRotateOut).with(arrowTranslationXOut).after(handTranslationX);
        // The fade-out is timed from the end of the fade-in, which is why its start delay
        // subtracts both fade durations.
        moveAnimatorSet.play(tutorialContainerAlphaOut).after(tutorialContainerAlpha);

        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears the container before the first frame so every cycle fades in from
                // invisible.
                tutorialContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isHiding) {
                    return;
                }
                // When UiUtils reports animations disabled, the loop stops and the container is
                // left fully visible instead of being restarted.
                if (UiUtils.isAnimationEnabled(getContext())) {
                    moveAnimatorSet.start();
                } else {
                    tutorialContainer.setAlpha(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel that happens while not hiding builds a fresh set, so the hint keeps
                // moving.
                if (!isHiding) {
                    startAnimation();
                }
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
        // Fades the hand and arrow out together over 150 ms; the listener does nothing.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator arrowAlpha = ObjectAnimator.ofFloat(arrow, "alpha", 1f, 0f);
        arrowAlpha.setInterpolator(new LinearInterpolator());
        arrowAlpha.setDuration(150L);

        ObjectAnimator handAlpha = ObjectAnimator.ofFloat(hand, "alpha", 1f, 0f);
        handAlpha.setInterpolator(new LinearInterpolator());
        handAlpha.setDuration(150L);

        animatorSet.play(handAlpha).with(arrowAlpha);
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

    private void calculateTranslation() {
        Point point = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(point);
        // Integer arithmetic on the screen height: for a 1920 px tall display 1920 / 12 = 160, 5 *
        // 160 = 800, 800 / 8 = 100 px. Although the field is named for Y, the value is applied to
        // translationX.
        transitionYSize = 5 * (point.y / 12) / 8;
    }
}
