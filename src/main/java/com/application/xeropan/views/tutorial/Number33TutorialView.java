/*
 * Shows an intro card with a one-time entrance. After the first layout pass it calls animateIn
 * once. showImages fades in a doctor image, then fades in a text bubble and slides it up into
 * place. The bubble's text is auto-sized between two dimension resources. The drawer view is
 * passed to the base class through setSurfaceView, and hideImages hands both images to the base
 * class's defaultHide.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_33)
public class Number33TutorialView extends BaseTutorialView {

    @ViewById
    DrawerView drawerView;

    @ViewById
    ImageView doctor;

    @ViewById
    RelativeLayout textContainer;

    @ViewById
    AutoResizeTextView text;

    @ViewById
    RelativeLayout tutorialContainer;

    public Number33TutorialView(Context context) {
        super(context);
    }

    public Number33TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number33TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number33TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        setSurfaceView(drawerView);
        setVisibility(VISIBLE);
        // The listener removes itself on its first call, so animateIn runs only once, after the
        // first layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number33TutorialView.this, this);
                animateIn();
            }
        });

        // Both bounds are read from resources in pixels and set before resizeText, so the first
        // sizing already uses them.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_xl_big));
        text.resizeText();
    }

    /**
     * Holds the most recent entrance set; each showImages call replaces it.
     */
    AnimatorSet animatorSet;

    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.setVisibility(VISIBLE);
        animatorSet = new AnimatorSet();
        ObjectAnimator a1 = ObjectAnimator.ofFloat(doctor, "alpha", 0.0f, 1f);
        a1.setInterpolator(new LinearInterpolator());
        a1.setDuration(150);

        ObjectAnimator a2 = ObjectAnimator.ofFloat(textContainer, "alpha", 0.0f, 1f);
        a2.setInterpolator(new LinearInterpolator());
        a2.setDuration(150);

        ObjectAnimator a3 = ObjectAnimator.ofFloat(textContainer, "translationY", 40f, 0f);
        a3.setInterpolator(new LinearInterpolator());
        a3.setDuration(150);

        // Sequence: the doctor fades in from 0 to 150 ms, then the text container fades in and
        // rises 40 px to its resting place from 150 to 300 ms.
        animatorSet.play(a1);
        animatorSet.play(a2).with(a3).after(a1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Zeroing the text container at start keeps it hidden during the doctor's 150 ms,
                // before its own fade begins.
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

    @Override
    @UiThread
    public void hideImages() {
        defaultHide(doctor, textContainer);
    }
}
