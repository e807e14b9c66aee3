/*
 * Tutorial overlay that shows only a text block, placed relative to getPoint and getRadius, and
 * dismissed by a tap on root. init shows the view and, on the first global layout, sizes the
 * auto-resizing text and calls showImages. showImages positions the block, shrinks it to 80% and
 * fades it in while it slides up. hideImages runs the reverse fade and slide from wherever the
 * block currently is, and ends with alpha 0.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_4)
public class Number4TutorialView extends BaseTutorialView
{

    @ViewById
    AutoResizeTextView text;

    @ViewById
    RelativeLayout textContainer;

    @ViewById
    RelativeLayout tutorialContainer;

    @Click(R.id.root)
    public void dismiss()
    {
        hideTutorialView();
    }

    AnimatorSet animatorSet;

    public Number4TutorialView(final Context context)
    {
        super(context);
    }

    public Number4TutorialView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Number4TutorialView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public Number4TutorialView(final Builder builder)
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
                XActivity.removeOnGlobalLayoutListener(Number4TutorialView.this, this);
                // Here text sizing waits for the layout callback, so it runs after the view has
                // been laid out, bounded by text_medium and text_big_x.
                text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
                text.setMaxTextSize(getResources().getDimension(R.dimen.text_big_x));
                text.resizeText();

                showImages();
            }
        });
    }

    @Override
    @UiThread
    public void showImages()
    {
        tutorialContainer.setVisibility(View.VISIBLE);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        // The left margin is the point's x minus the radius, and the bottom margin is the measured
        // height minus the point's y minus half the radius. For a point (200, 500), radius 60 and
        // height 1200: left 140, bottom 1200 - 500 - 30 = 670. The top is 0 and the right margin
        // is kept; radius/2 truncates, so 61 gives 30.
        layoutParams.setMargins(getPoint().x - getRadius(), 0, layoutParams.rightMargin, getMeasuredHeight() - getPoint().y - getRadius() / 2);
        // From API 17 the start and end margins are given the same values, so relative margin
        // resolution matches the left and right ones.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            layoutParams.setMarginStart(getPoint().x - getRadius());
            layoutParams.setMarginEnd(layoutParams.rightMargin);
        }
        textContainer.setLayoutParams(layoutParams);
        // With the pivot at the left edge and vertical middle, the fixed 0.8 scale shrinks the
        // block toward its left side while keeping it vertically centred. The scale is never
        // animated.
        textContainer.setPivotX(0);
        textContainer.setPivotY(textContainer.getMeasuredHeight() / 2);
        textContainer.setScaleX(0.8f);
        textContainer.setScaleY(0.8f);

        animatorSet = new AnimatorSet();

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textContainer, "alpha", 0, 1);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.setDuration(150);

        final ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", 40, 0);
        translationYAnimator.setInterpolator(new LinearInterpolator());
        translationYAnimator.setDuration(150);

        // The fade and the 40 px upward slide run together for 150 ms, with nothing sequenced
        // before them.
        animatorSet.play(fadeIn).with(translationYAnimator);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Zeroed at start so the block does not flash at its previous alpha before the
                // first frame.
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
        // A local set leaves animatorSet untouched. Start values are read from the current alpha
        // and offset, so hiding during the entrance continues from mid-way instead of jumping.
        final AnimatorSet tmpAnimatorSet = new AnimatorSet();
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textContainer, "alpha", textContainer.getAlpha(), 0);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setDuration(150);

        final ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", textContainer.getTranslationY(), 40);
        translationYAnimator.setInterpolator(new LinearInterpolator());
        translationYAnimator.setDuration(150);

        tmpAnimatorSet.play(fadeOut).with(translationYAnimator);

        tmpAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Alpha is forced to 0 on both end and cancel, so a fade that is cut short still
                // leaves the block transparent.
                textContainer.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                textContainer.setAlpha(0);
            }
        });

        tmpAnimatorSet.start();
    }

}
