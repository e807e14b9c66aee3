/*
 * Tutorial overlay whose layout, views and application object are injected by AndroidAnnotations.
 * init shows the view and swaps in an alternate string when the current user's tutorial A/B info
 * marks them as a test user. It then bounds the text size and waits for the first global layout to
 * call showImages. showImages fades the doctor image in, then fades the text container in while
 * sliding it up; hideImages passes both views to defaultHide. Tapping the dismiss view calls
 * hideTutorialView.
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
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_27)
public class Number27TutorialView extends BaseTutorialView{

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

    @App
    CodeYardApplication app;

    /**
     * Bound to the view with id dismiss in the inflated layout.
     */
    @Click(R.id.dismiss)
    public void dismiss() {
        hideTutorialView();
    }

    public Number27TutorialView(Context context) {
        super(context);
    }

    public Number27TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number27TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Number27TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        // B version
        if (app.getUser() != null && app.getUser().getTutorialAbInfo() != null && app.getUser().getTutorialAbInfo().isTestUser()) {
            // Each link of the chain is null-checked, so a missing user or missing A/B info leaves
            // the layout's own text in place.
            text.setText(getResources().getString(R.string.number_27_tutorial_b_version));
        }

        setVisibility(VISIBLE);
        // The entrance waits for the first global layout, when the child views have been measured
        // and placed.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before showImages runs, because the listener fires on every later layout
                // pass and would restart the animation each time.
                XActivity.removeOnGlobalLayoutListener(Number27TutorialView.this, this);
                showImages();
            }
        });

        // Resizes the text within the text_medium to text_big_x dimensions; this runs in init,
        // before the layout listener fires.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_big_x));
        text.resizeText();
    }


    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.requestLayout();
        animatorSet = new AnimatorSet();

        ObjectAnimator imageViewAnimator = ObjectAnimator.ofFloat(doctor, "alpha", 0F, 1F);
        imageViewAnimator.setInterpolator(new LinearInterpolator());
        imageViewAnimator.setDuration(150);

        ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", 0F, 1F);
        textAlphaAnimator.setInterpolator(new LinearInterpolator());
        textAlphaAnimator.setDuration(150);

        ObjectAnimator textTranslationAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", 40F, 0F);
        textTranslationAnimator.setInterpolator(new LinearInterpolator());
        textTranslationAnimator.setDuration(150);

        animatorSet.play(imageViewAnimator);
        // Sequence: the doctor fades from 0 to 1 over 150 ms. The text container then fades in and
        // moves from 40 px below to its laid-out position together over the next 150 ms, about 300
        // ms in all.
        animatorSet.play(textAlphaAnimator).with(textTranslationAnimator).after(imageViewAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text animators start 150 ms late, so without this reset the text would show
                // at its current alpha while the doctor fades in. The container becomes visible
                // only once the set starts.
                doctor.setAlpha(0F);
                textContainer.setAlpha(0F);
                tutorialContainer.setVisibility(VISIBLE);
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
        // Hides the same two views the entrance animation reveals.
        defaultHide(doctor, textContainer);
    }
}
