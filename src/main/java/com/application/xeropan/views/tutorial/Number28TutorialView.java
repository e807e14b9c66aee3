/*
 * Tutorial overlay whose layout and views are injected by AndroidAnnotations. init makes the view
 * visible, bounds the text size and waits for the first global layout to call showImages.
 * showImages makes the container visible at once, fades the doctor image in, then fades the text
 * container in while sliding it up. hideImages passes both views to defaultHide. Tapping the
 * dismiss view calls hideTutorialView.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_28)
public class Number28TutorialView extends BaseTutorialView{

    /**
     * Holds the most recent entrance animation; each showImages call replaces it with a new set.
     */
    AnimatorSet animatorSet;

    @ViewById
    RelativeLayout tutorialContainer;

    @ViewById
    ImageView arrow;

    @ViewById
    AutoResizeTextView text;

    @ViewById
    ImageView doctor;

    @ViewById
    LinearLayout textContainer;

    @ViewById
    LinearLayout textSizeContainer;

    @Click(R.id.dismiss)
    public void dismiss() {
        hideTutorialView();
    }

    public Number28TutorialView(Context context) {
        super(context);
    }

    public Number28TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number28TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Number28TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        setVisibility(VISIBLE);
        // Starts the images only after the first layout pass, once the views have sizes.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, since the listener would otherwise run again on each later
                // layout pass and restart the animation.
                XActivity.removeOnGlobalLayoutListener(Number28TutorialView.this, this);
                showImages();
            }
        });

        // Text size is bounded between the text_medium and text_big_x dimensions and fitted once
        // here in init.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_big_x));
        text.resizeText();
    }


    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.requestLayout();
        // The container is shown before the set starts, not in the start listener. The start
        // listener's alpha reset keeps the doctor and text from appearing at full opacity.
        tutorialContainer.setVisibility(VISIBLE);

        animatorSet = new AnimatorSet();

        ObjectAnimator doctorAlphaAnimator = ObjectAnimator.ofFloat(doctor, "alpha", 0F, 1F);
        doctorAlphaAnimator.setInterpolator(new LinearInterpolator());
        doctorAlphaAnimator.setDuration(150);

        ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", 0F, 1F);
        textAlphaAnimator.setInterpolator(new LinearInterpolator());
        textAlphaAnimator.setDuration(150);

        ObjectAnimator textTranslationAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", 40F, 0F);
        textTranslationAnimator.setInterpolator(new LinearInterpolator());
        textTranslationAnimator.setDuration(150);

        animatorSet.play(doctorAlphaAnimator);
        // The doctor fades in over 150 ms. Then the text container fades 0 to 1 and slides from 40
        // px down to 0 together over another 150 ms.
        animatorSet.play(textAlphaAnimator).with(textTranslationAnimator).after(doctorAlphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Needed because the text animators do not begin until 150 ms in; without the
                // reset the text would be seen before its fade starts.
                doctor.setAlpha(0F);
                textContainer.setAlpha(0F);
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
        // Reverses the two views revealed by showImages.
        defaultHide(doctor, textContainer);
    }
}
