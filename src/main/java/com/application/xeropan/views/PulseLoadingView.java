/*
 * Shows a full-window loading overlay. Once its child views are bound, init attaches it to the
 * Activity's decor view, fades in the background layer and, unless only the hide layer is wanted,
 * fades and scales in the logo and then pulses it. Hiding is a handshake on the cancelable flag
 * between a timer set for MIN_VISIBLE_TIME and hide(), both locked on this instance, so whichever
 * comes second runs hideAnim. hideAnim fades everything out, detaches the view and notifies an
 * optional DoneCallback, either after the fade ends or from its start.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.activity_loading)
public class PulseLoadingView extends LinearLayout {

    @ViewById
    LinearLayout logo;

    @ViewById
    RelativeLayout root;

    @ViewById
    View backgroundView;

    @ViewById
    LinearLayout loadingContainer;

    /**
     * Show-and-pulse set built by startPulse. Its pulse repeats forever, so hideAnim's end handler
     * cancels it through this field.
     */
    AnimatorSet animatorSet;
    ValueAnimator pulseScale;

    private static final int LOADING_VIEW_ANIM_TIME = 650;
    private long fadeInAnimDuration = 200;
    private long pulseFadeInAnimDuration = 200;
    /**
     * Target alpha of the background fade-in, not the alpha of this view; see setAlpha.
     */
    private float alpha = 1f;
    /**
     * These hold the arguments of a hide() that arrives before the minimum-visible timer fires, so
     * the timer can finish the hide with them.
     */
    private boolean callbackOnEnd = true;
    private DoneCallback doneCallback;
    /**
     * Whichever of the timer and hide() comes first sets this; the second caller sees true and
     * starts hideAnim.
     */
    boolean cancelable = false;
    boolean isOnlyHideLayer = false;
    private static final long MIN_VISIBLE_TIME = 200;

    private String filePath;
    private Bitmap background;

    /**
     * Shared by all instances: each pulse frame stores the logo scale here, and the next
     * startPulse begins its scale-in from it, 0.5 before any pulse has run.
     */
    private static float scaleValueHolder = 0.5f;

    public PulseLoadingView(final Context context, boolean isOnlyHideLayer) {
        super(context);
        this.isOnlyHideLayer = isOnlyHideLayer;
    }

    public PulseLoadingView(final Context context, int duration, float aplfa) {
        super(context);
        fadeInAnimDuration = duration;
        this.alpha = aplfa;
    }

    public PulseLoadingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulseLoadingView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PulseLoadingView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    void init() {

        // Being clickable makes the overlay consume taps meant for the content it covers.
        // getContext() must be an Activity for the cast in the next line.
        setClickable(true);

        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this);
        initLoading();
    }

    public static interface DoneCallback {
        public void onDone();
    }

    public void initLoading() {

        backgroundView.setAlpha(0f);
        ObjectAnimator bcanim = ObjectAnimator.ofFloat(backgroundView, "alpha", new float[]{0.0f, alpha});
        bcanim.setDuration(fadeInAnimDuration);
        AnimatorSet bcanimSet = new AnimatorSet();
        bcanimSet.play(bcanim);
        bcanimSet.start();

        if (!isOnlyHideLayer) {
            startPulse();
        }

        // Runs on the Timer's thread after MIN_VISIBLE_TIME. If hide() has already come, it
        // finishes the hide with the stored callback; otherwise it marks the minimum time as
        // passed.
        TimerTask t = new TimerTask() {

            @Override
            public void run() {
                synchronized (PulseLoadingView.this) {
                    if (cancelable) {
                        hideAnim(doneCallback, callbackOnEnd);
                    } else {
                        cancelable = true;
                    }
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(t, MIN_VISIBLE_TIME);

    }


    private void hideLoading() {
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(this);
    }

    /**
     * Hiding waits until the view has shown for MIN_VISIBLE_TIME. A hide at 50 ms stores its
     * arguments, and the timer runs hideAnim at 200 ms; a hide at 300 ms runs it at once. The
     * method uses the same lock as the timer task, so the flag is read and set as one step.
     */
    @UiThread
    public synchronized void hide(DoneCallback doneCallback, boolean callbackOnEnd) {
        if (cancelable) {
            hideAnim(doneCallback, callbackOnEnd);
        } else {
            this.callbackOnEnd = callbackOnEnd;
            this.doneCallback = doneCallback;
            cancelable = true;
        }
    }

    @UiThread
    void hideAnim() {
        hideAnim(null);
    }

    /**
     * Passes callbackOnEnd as false, so the callback is started from the fade's start.
     */
    @UiThread
    void hideAnim(final DoneCallback doneCallback) {
        hideAnim(doneCallback, false);
    }

    /**
     * The background fades from its current alpha to 0 over 500 ms, and the logo and container
     * fade from 1 to 0 over 200 ms, all together, so the set ends after 500 ms. The local
     * animatorSet hides the field of the same name, which is why the end handler qualifies the
     * field.
     */
    @UiThread
    void hideAnim(final DoneCallback doneCallback, final boolean callbackOnEnd) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator backgroundanim = ObjectAnimator.ofFloat(backgroundView, "alpha", backgroundView.getAlpha(), 0.0f);
        ObjectAnimator l = ObjectAnimator.ofFloat(logo, "alpha", 1f, 0.0f);
        ObjectAnimator lc = ObjectAnimator.ofFloat(loadingContainer, "alpha", 1f, 0.0f);

        backgroundanim.setDuration(500);
        l.setDuration(200);
        lc.setDuration(200);

        animatorSet.play(backgroundanim).with(l).with(lc);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // When the callback is not wanted at the end, it is handed to RunTask.statTask
                // with 300 instead of waiting for onAnimationEnd.
                if (!callbackOnEnd && doneCallback != null) {
                    RunTask.statTask(300, new RunTask.TimerCallback() {

                        @Override
                        public void complete() {

                            doneCallback.onDone();

                        }
                    });
                }
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                hideLoading();
                if (background != null) {
                    background.recycle();
                    background = null;
                }

                if (doneCallback != null && callbackOnEnd) {
                    doneCallback.onDone();
                }
                // Stops the endlessly repeating pulse from startPulse, which would otherwise keep
                // running after the view is detached.
                if (PulseLoadingView.this.animatorSet != null) {
                    PulseLoadingView.this.animatorSet.cancel();
                    PulseLoadingView.this.animatorSet = null;
                }
                if (pulseScale != null)
                    pulseScale.removeAllListeners();
                animatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                hideLoading();
                if (background != null) {
                    background.recycle();
                    background = null;
                }
                // On cancel the callback runs whatever callbackOnEnd says, so callers are notified
                // even when the fade does not finish.
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
                animatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
        });
        animatorSet.start();
    }

//Pulse
    public void startPulse() {
        // With animations disabled, the logo and container are set straight to their final visible
        // state and nothing repeats.
        if (UiUtils.isAnimationEnabled(getContext())) {
            logo.setAlpha(0f);
            loadingContainer.setAlpha(0f);
            animatorSet = new AnimatorSet();
            ObjectAnimator apuls = ObjectAnimator.ofFloat(logo, "alpha", 0.0f, 1.0f);
            apuls.setDuration(pulseFadeInAnimDuration);

            ObjectAnimator cont = ObjectAnimator.ofFloat(loadingContainer, "alpha", 0.0f, 1.0f);
            cont.setDuration(pulseFadeInAnimDuration);
            logo.setVisibility(VISIBLE);
            // The scale-in starts from the last pulse value in scaleValueHolder. For example, if
            // the previous overlay last reached 0.9, the logo grows from 0.9 to 1 instead of 0.5
            // to 1.
            ObjectAnimator animationScaleX = ObjectAnimator.ofFloat(logo, "scaleX", scaleValueHolder, 1f);
            animationScaleX.setDuration(pulseFadeInAnimDuration);
            ObjectAnimator animationScaleY = ObjectAnimator.ofFloat(logo, "scaleY", scaleValueHolder, 1f);
            animationScaleY.setDuration(pulseFadeInAnimDuration);

            // The pulse shrinks the logo from 1 to 0.81 in 650 ms and back again, forever, by
            // reversing on each repeat.
            pulseScale = ValueAnimator.ofFloat(1f, 0.81f);
            pulseScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    scaleValueHolder = animatedValue;
                    logo.setScaleX(animatedValue);
                    logo.setScaleY(animatedValue);
                }
            });
            pulseScale.setRepeatMode(ValueAnimator.REVERSE);
            pulseScale.setRepeatCount(ValueAnimator.INFINITE);
            pulseScale.setDuration(LOADING_VIEW_ANIM_TIME);
            animatorSet.play(apuls).with(animationScaleX).with(animationScaleY).with(cont);
            // The pulse begins only after the 200 ms fade-in ends, so it starts from the scale of
            // 1 that the fade-in reaches.
            animatorSet.play(pulseScale).after(apuls);
            animatorSet.start();

        } else {
            logo.setVisibility(VISIBLE);
            logo.setAlpha(1.0f);
            logo.setScaleX(1f);
            logo.setScaleY(1f);
            loadingContainer.setAlpha(1f);
        }
    }

    public void setFadeInAnimDuration(long fadeInAnimDuration) {
        this.fadeInAnimDuration = fadeInAnimDuration;
    }

    /**
     * Stores only the target alpha for the background fade-in and leaves the view's own alpha
     * alone. initLoading reads it only when it builds the fade animator.
     */
    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void stopPulseAnim(){
        logo.clearAnimation();
    }
}
