/*
 * Shows a tutorial hint in which a hand and an arrow fade in and then loop a press gesture: both
 * slide down by a distance taken from the screen height while the hand grows and turns, then both
 * snap back while the container is hidden. Tapping the hand opens the daily lessons through
 * whichever of GameScene or FallbackIslandFragment was passed to the constructor. showImages runs
 * the fade-in, and its end or cancel calls startAnimation, which builds moveAnimatorSet; that
 * set's listener restarts it after each cycle. dismiss runs hideImages, which sets dismissed,
 * cancels the loop and removes the view, and every restart path checks that flag first.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.fallback.fragments.FallbackIslandFragment;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.game.scenes.GameScene;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_37)
public class Number37TutorialView extends BaseTutorialView implements BaseTutorialView.DismissListener{

    @ViewById
    LinearLayout root, tutorialContainer;
    @ViewById
    ImageView hand, arrow;
    /**
     * Current loop set, replaced on each startAnimation call and cancelled by hideImages; it is
     * null until the first loop is built.
     */
    AnimatorSet moveAnimatorSet;
    /**
     * At most one of gameScene and fallbackIslandFragment is set, by the matching constructor, and
     * the hand click checks gameScene first.
     */
    private GameScene gameScene;
    private FallbackIslandFragment fallbackIslandFragment;

    public Number37TutorialView(Context context) {
        super(context);
    }

    public Number37TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number37TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number37TutorialView(Builder builder, FallbackIslandFragment fallbackIslandFragment) {
        super(builder);
        this.fallbackIslandFragment = fallbackIslandFragment;
    }

    public Number37TutorialView(Builder builder, GameScene gameScene) {
        super(builder);
        this.gameScene = gameScene;
    }


    @Override
    public void init() {
        // The view itself takes no clicks, and onTouchEvent and onTouch return false, so touches
        // outside the hand fall through to what lies beneath.
        setClickable(false);
        showImages();

        // If neither target was set the tap does nothing; in the fallback case the fragment's
        // activity must be an IslandFallbackActivity, or the cast throws ClassCastException.
        hand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != gameScene){
                    gameScene.showDailyLessons();
                } else if(null != fallbackIslandFragment){
                    ((IslandFallbackActivity)fallbackIslandFragment.getActivity()).showDailyLessonList();
                }

            }
        });
    }

    @UiThread
    @Override
    public void showImages() {
        tutorialContainer.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "alpha", new float[]{0f, 1f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(hand, "alpha", new float[]{0f, 1f});
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(150);

        // Hand and arrow fade in together over 150 ms; end and cancel both go on to the loop, so
        // an interrupted fade-in still starts the gesture.
        animatorSet.play(animator2).with(animator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
     * Timings are in milliseconds. The delay is worked out once, when the class is loaded: 1500 -
     * 150 * 2 = 1200, and it is not recomputed if these public fields change later.
     */
    public static int HAND_VISIBLE = 1500;
    public static int HAND_NONVISIBLE = 200;
    public static int HAND_VISIBILITY_CHANGE = 150;
    public static int HAND_VISIBILITY_CHANGE_DELAY = HAND_VISIBLE - (HAND_VISIBILITY_CHANGE * 2);


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }


    private int transitionYSize;
    /**
     * Set only when the hide animation ends or is cancelled; once it is true, startAnimation and
     * the loop listener stop restarting.
     */
    private boolean dismissed;

    public void startAnimation(){
        // Guards against the fade-in's end or cancel arriving after a dismiss, which would
        // otherwise start a new loop.
        if (dismissed) return;
        // The distance is recalculated only here, so a restart of the same set from its end
        // listener keeps the distance from when the set was built.
        calculateTranslation();
        tutorialContainer.setAlpha(0f);

        moveAnimatorSet = new AnimatorSet();

        // hand
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(hand, "translationY", new float[]{0, transitionYSize});
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setDuration(HAND_VISIBLE);

        // arrow
        ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(arrow, "translationY", new float[]{0, transitionYSize});
        animatorY2.setInterpolator(new LinearInterpolator());
        animatorY2.setDuration(HAND_VISIBLE);

        // hand scale y
        ObjectAnimator animatorS = ObjectAnimator.ofFloat(hand, "scaleY", new float[]{0.7f, 1f});
        animatorS.setInterpolator(new LinearInterpolator());
        animatorS.setDuration(HAND_VISIBLE);

        // hand scale x
        ObjectAnimator animatorS2 = ObjectAnimator.ofFloat(hand, "scaleX", new float[]{0.7f, 1f});
        animatorS2.setInterpolator(new LinearInterpolator());
        animatorS2.setDuration(HAND_VISIBLE);

        // hand rotate
        ObjectAnimator animatorR = ObjectAnimator.ofFloat(hand, "rotation", new float[]{0f, -50f});
        animatorR.setInterpolator(new LinearInterpolator());
        animatorR.setDuration(HAND_VISIBLE);
        // container
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(tutorialContainer, "alpha", new float[]{0f, 1f});
        animatorA.setInterpolator(new LinearInterpolator());
        animatorA.setDuration(HAND_VISIBILITY_CHANGE);

        ObjectAnimator animatorA2 = ObjectAnimator.ofFloat(tutorialContainer, "alpha", new float[]{1f, 0f});
        animatorA2.setInterpolator(new LinearInterpolator());
        animatorA2.setDuration(HAND_VISIBILITY_CHANGE);
        animatorA2.setStartDelay(HAND_VISIBILITY_CHANGE_DELAY);

        // comes back

        // hand
        ObjectAnimator animatorY3 = ObjectAnimator.ofFloat(hand, "translationY", new float[]{transitionYSize, 0});
        animatorY3.setInterpolator(new LinearInterpolator());
        animatorY3.setDuration(HAND_NONVISIBLE);

        // arrow
        ObjectAnimator animatorY4 = ObjectAnimator.ofFloat(arrow, "translationY", new float[]{transitionYSize, 0});
        animatorY4.setInterpolator(new LinearInterpolator());
        animatorY4.setDuration(HAND_NONVISIBLE);

        // hand scale y
        ObjectAnimator animatorS3 = ObjectAnimator.ofFloat(hand, "scaleY", new float[]{1f, 0.7f});
        animatorS3.setInterpolator(new LinearInterpolator());
        animatorS3.setDuration(HAND_NONVISIBLE);

        // hand scale x
        ObjectAnimator animatorS4 = ObjectAnimator.ofFloat(hand, "scaleX", new float[]{1f, 0.7f});
        animatorS4.setInterpolator(new LinearInterpolator());
        animatorS4.setDuration(HAND_NONVISIBLE);

        // hand rotate
        ObjectAnimator animatorR2 = ObjectAnimator.ofFloat(hand, "rotation", new float[]{-50f, 0f});
        animatorR2.setInterpolator(new LinearInterpolator());
        animatorR2.setDuration(HAND_NONVISIBLE);

        // Phase one starts at 0 ms and runs together: the slide, the scale from 0.7 to 1, the turn
        // to -50 degrees and a 150 ms container fade-in.
        moveAnimatorSet.play(animatorY).with(animatorS).with(animatorS2).with(animatorR).with(animatorY2).with(animatorA);
        // Phase two starts when animatorY ends at 1500 ms and returns everything to its start
        // values in 200 ms, so one cycle lasts 1700 ms.
        moveAnimatorSet.play(animatorY3).with(animatorS3).with(animatorS4).with(animatorR2).with(animatorY4).after(animatorY);
        // The fade-out follows the fade-in at 150 ms, waits 1200 ms and runs for 150 ms, so it
        // ends at 1500 ms just as the slide ends; the return phase therefore plays while the
        // container is invisible.
        moveAnimatorSet.play(animatorA2).after(animatorA);

        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the start state on every run, including each restart of the same set from
                // onAnimationEnd.
                tutorialContainer.setAlpha(0f);
                hand.setScaleX(0.7f);
                hand.setScaleY(0.7f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting the same set from onAnimationEnd makes an endless loop. When
                // animations are disabled, the loop stops and the container is left fully visible
                // as a static hint. Once the hint is dismissed, the loop stops as well.
                if(dismissed) {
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
                // Cancel does not stop the loop unless the hint was dismissed: startAnimation
                // builds a new set and starts it again.
                startAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        moveAnimatorSet.start();

    }

    /**
     * Dismissal starts only the fade-out; the flag, the cancel and the removal wait until that
     * fade finishes.
     */
    @Override
    public void dismiss() {
        hideImages();
    }

    @UiThread
    @Override
    public void hideImages() {


        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "alpha", new float[]{1f, 0f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(hand, "alpha", new float[]{1f, 0f});
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(150);

        animatorSet.play(animator2).with(animator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // dismissed must be set before cancel: cancelling moveAnimatorSet calls its
                // onAnimationCancel, which calls startAnimation, and only the flag stops that call
                // from building a new loop.
                dismissed = true;
                if (moveAnimatorSet != null) moveAnimatorSet.cancel();
                // getContext must be an Activity here, as in calculateTranslation, or the cast
                // throws.
                removeTutorialView((Activity) getContext());
            }

            // A cancelled fade-out still dismisses, so the view is removed either way.
            @Override
            public void onAnimationCancel(Animator animation) {
                dismissed = true;
                if (moveAnimatorSet != null) moveAnimatorSet.cancel();
                removeTutorialView((Activity) getContext());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }


    private void calculateTranslation() {
        // The display size comes from the Activity's WindowManager, so the slide scales with the
        // screen height, not with this view's size.
        Point size =  new Point();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getSize(size);

        // Each step uses integer division: a display 1920 px tall gives 1920 / 12 = 160, then 160
        // * 5 = 800, then 800 / 8 = 100 px of slide.
        transitionYSize = ((size.y/12)*5)/8;
    }
}
