/*
 * A tutorial overlay step shows one image and a single line of text above it. init sets the text,
 * then waits for the first layout pass before calling showImages. showImages needs that pass
 * because it sizes the text box from the image's measured height. It then fades the image in,
 * followed by the text fading in while rising. A click on the root view hides the tutorial, and
 * hideImages hands both views to the base class's defaultHide.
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_19)
public class Number19TutorialView extends BaseTutorialView {
    @ViewById
    ImageView riot;
    @ViewById
    AutoResizeTextView text;
    @ViewById
    RelativeLayout textContainer;
    @ViewById
    RelativeLayout tutorialContainer;

    /**
     * Holds the set started by the latest showImages call; each call replaces it with a new set.
     */
    AnimatorSet animatorSet;

    public Number19TutorialView(Context context) {
        super(context);
    }

    public Number19TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number19TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number19TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {

        // Makes the overlay visible before the listener is added, so the layout pass that fires
        // the listener includes this view.
        setVisibility(VISIBLE);

        // showImages reads riot.getHeight(), which is only meaningful after layout; waiting for a
        // global layout callback ensures the image has its real size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters first so later layout passes, such as the one requestLayout triggers
                // inside showImages, do not restart the animation.
                XActivity.removeOnGlobalLayoutListener(Number19TutorialView.this, this);
                showImages();
            }
        });

        // Fits the string into one line, with the size bounded by the tiny and xl_big dimensions,
        // and resizes right away instead of waiting for the animation.
        text.setText(getResources().getString(R.string.number_19_tutorial));
        text.setMinTextSize(getResources().getDimension(R.dimen.text_tiny));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_xl_big));
        text.setMaxLines(1);
        text.resizeText();
    }

    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.setVisibility(VISIBLE);
        // The text box is made half as tall as the image, e.g. a 300 px image gives a 150 px box.
        RelativeLayout.LayoutParams paramsDoctor = (RelativeLayout.LayoutParams) this.textContainer.getLayoutParams();
        paramsDoctor.height = riot.getHeight()/2;
        this.textContainer.setLayoutParams(paramsDoctor);
        // requestLayout and invalidate make the new height take effect before the fade-in draws
        // the box.
        this.textContainer.requestLayout();
        this.textContainer.invalidate();

        animatorSet = new AnimatorSet();
        // The image fades in from fully transparent over 150 ms at a constant rate.
        ObjectAnimator objectAnimatorTextViewButtonAlpha = ObjectAnimator.ofFloat(
                riot,
                "alpha",
                new float[]{0, 1});
        objectAnimatorTextViewButtonAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorTextViewButtonAlpha.setDuration(150);

        ObjectAnimator objectAnimatorTextAlpha = ObjectAnimator.ofFloat(
                textContainer,
                "alpha",
                new float[]{0, 1});
        objectAnimatorTextAlpha.setInterpolator(new LinearInterpolator());
        objectAnimatorTextAlpha.setDuration(150);

        // The text slides from 40 px below its laid-out position back to it, in step with its
        // fade.
        ObjectAnimator objectAnimatorTextTranslation = ObjectAnimator.ofFloat(
                textContainer,
                "translationY",
                new float[]{40, 0});
        objectAnimatorTextTranslation.setInterpolator(new LinearInterpolator());
        objectAnimatorTextTranslation.setDuration(150);

        animatorSet.play(objectAnimatorTextViewButtonAlpha);
        // The text pair starts only after the image fade ends, so the whole entrance lasts 300 ms.
        animatorSet.play(objectAnimatorTextAlpha).with(objectAnimatorTextTranslation).after(objectAnimatorTextViewButtonAlpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Zeroes both alphas at set start, so the text box stays hidden during the first
                // 150 ms before its own delayed animators begin.
                riot.setAlpha(0.0f);
                textContainer.setAlpha(0.0f);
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
        // Hides the same two views that showImages brings in.
        defaultHide(riot, textContainer);
    }

    /**
     * Any click on the root view closes the tutorial.
     */
    @Click(R.id.root)
    public void dismiss() {
        hideTutorialView();
    }
}
