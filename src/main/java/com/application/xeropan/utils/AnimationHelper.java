/*
 * Static helpers that drive View and ImageView properties with ObjectAnimator, AnimatorSet and
 * TransitionDrawable. The fades set visibility on the way in and out, and the background
 * cross-fade starts from the current target of a change already set. Both image swaps change the
 * picture at the midpoint, when it is invisible or at zero scale.
 */
package com.application.xeropan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Common view animations: fades, background and image changes.
 */
public class AnimationHelper {

    /**
     * Milliseconds; pushReplace uses half of it for each of its two steps.
     */
    public static final int DEFAULT_DURATION = 300;

    /**
     * Called at the end of a fade; for a fade-out, after the view is hidden.
     */
    public interface onAnimationEndListener {
        void onAnimationEnd();
    }

    public static void alphaFadeInAnimation(View view) {
        alphaFadeInAnimation(view, DEFAULT_DURATION, null);
    }

    public static void alphaFadeInAnimation(View view, int duration) {
        alphaFadeInAnimation(view, duration, null);
    }

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public static void alphaFadeInAnimation(final View view, int duration, final onAnimationEndListener listener) {
        // Alpha goes to 0 before the view is made visible, so it never flashes at full opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public static void alphaFadeOutAnimation(View view, int duration) {
        alphaFadeOutAnimation(view, duration, null);
    }

    /**
     * Fades the view out, then hides it (GONE).
     */
    public static void alphaFadeOutAnimation(final View view, int duration, final onAnimationEndListener listener) {
        // Starts from the current alpha, so a half-faded view carries on without jumping back to
        // 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Alpha is restored once the view is hidden, so a later plain
                // setVisibility(VISIBLE) shows it opaque.
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public static void drawableChangeAnim(View view, Drawable newBackground) {
        drawableChangeAnim(view, newBackground, DEFAULT_DURATION);
    }

    /**
     * Cross-fades the view's background into the new one.
     */
    public static void drawableChangeAnim(View view, Drawable newBackground, int duration) {
        // A view with no background fades in from the transparent colour 0.
        Drawable oldBackground = view.getBackground() != null ? view.getBackground() : new ColorDrawable(0);
        if (oldBackground instanceof TransitionDrawable) {
            TransitionDrawable old = (TransitionDrawable) oldBackground;
            // When a cross-fade is already set, its last layer, the target of that change, becomes
            // the start, so transitions never nest.
            oldBackground = old.getDrawable(old.getNumberOfLayers() - 1);
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{oldBackground, newBackground});
        // Without cross-fade the old layer would stay drawn under the new one.
        transition.setCrossFadeEnabled(true);
        view.setBackground(transition);
        transition.startTransition(duration);
    }

    /**
     * Fades the image out, swaps in the drawable resource and fades it back in, in duration ms
     * in all.
     */
    public static void imageChangeAnimation(final ImageView imageView, final int drawableRes, int duration) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, "alpha", imageView.getAlpha(), 0f);
        // Each half gets duration / 2 with integer division, so 301 ms gives 150 + 150.
        fadeOut.setDuration(duration / 2);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Swapped at the midpoint, when the image is fully transparent.
                imageView.setImageResource(drawableRes);
            }
        });
        // The fade-in starts from 0, matching where the fade-out ends.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
        fadeIn.setDuration(duration / 2);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeOut, fadeIn);
        set.start();
    }

    /**
     * An animation, not yet started, that shrinks the image away, swaps in the bitmap and grows
     * it back.
     */
    public static AnimatorSet pushReplace(final ImageView imageView, final Bitmap bitmap) {
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0f));
        // 150 ms each way with the default 300.
        shrink.setDuration(DEFAULT_DURATION / 2);
        shrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The new bitmap appears at zero scale, so the swap can't be seen.
                imageView.setImageBitmap(bitmap);
            }
        });
        AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1f));
        grow.setDuration(DEFAULT_DURATION / 2);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(shrink, grow);
        // Returned unstarted, so the caller must start it and may chain or delay it first.
        return set;
    }
}
