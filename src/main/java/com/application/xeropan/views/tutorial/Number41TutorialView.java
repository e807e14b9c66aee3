/*
 * Tutorial overlay that shows the doctor image and then a text block, and dismisses when root is
 * tapped. init makes the view visible, gives the auto-resizing text its size range, resizes it at
 * once, and schedules showImages for the first global layout pass. showImages fades the doctor in
 * before the text. hideImages passes both views to defaultHide.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

@EViewGroup(R.layout.view_tutorial_number_41)
public class Number41TutorialView extends BaseTutorialView
{

    @ViewById
    ImageView doctor;

    @ViewById
    AutoResizeTextView text;

    @ViewById
    LinearLayout textContainer;

    @ViewById
    LinearLayout textSizeContainer;

    @ViewById
    ImageView arrow;

    @ViewById
    RelativeLayout tutorialContainer;

    @Click(R.id.root)
    public void dismiss()
    {
        hideTutorialView();
    }

    /**
     * Replaced by a fresh set on each showImages call.
     */
    AnimatorSet animatorSet;

    public Number41TutorialView(final Context context)
    {
        super(context);
    }

    public Number41TutorialView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Number41TutorialView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public Number41TutorialView(final Builder builder)
    {
        super(builder);
    }

    @Override
    public void init()
    {
        setVisibility(View.VISIBLE);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // Removed before showImages so the entrance animation plays on the first layout
                // pass only.
                XActivity.removeOnGlobalLayoutListener(Number41TutorialView.this, this);
                showImages();
            }
        });

        // Text sizing runs here, before the layout listener fires, bounded by the text_medium and
        // text_big_x dimensions, which getDimension returns in pixels.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_big_x));
        text.resizeText();
    }

    @Override
    @UiThread
    public void showImages()
    {
        tutorialContainer.requestLayout();
        tutorialContainer.setVisibility(View.VISIBLE);

        animatorSet = new AnimatorSet();

        // All three animators use a linear interpolator, so alpha and offset change at a constant
        // rate.
        final ObjectAnimator doctorFadeIn = ObjectAnimator.ofFloat(doctor, "alpha", 0, 1);
        doctorFadeIn.setInterpolator(new LinearInterpolator());
        doctorFadeIn.setDuration(150);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textContainer, "alpha", 0, 1);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.setDuration(150);

        final ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", 40, 0);
        translationYAnimator.setInterpolator(new LinearInterpolator());
        translationYAnimator.setDuration(150);

        // The doctor fades in over 150 ms. Only then does the text fade in and slide 40 px up into
        // place, also over 150 ms, for 300 ms in total.
        animatorSet.play(doctorFadeIn);
        animatorSet.play(fadeIn).with(translationYAnimator).after(doctorFadeIn);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Alpha is zeroed at start because the text animators are delayed until
                // doctorFadeIn ends, and the text would otherwise stay visible during that gap.
                doctor.setAlpha(0);
                textContainer.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }
        });

        animatorSet.start();
    }

    @Override
    @UiThread
    public void hideImages()
    {
        // Hiding is delegated to the shared defaultHide, using the same two views the entrance
        // animation reveals.
        defaultHide(doctor, textContainer);
    }

}
