/*
 * Tutorial overlay that shows the riot image and then a text block beside it, and dismisses on a
 * tap on root. init makes the view visible and waits for the first global layout, so riot has a
 * real height before showImages sizes and animates the text block. hideImages hands both views to
 * defaultHide. Both animation methods carry @UiThread, so callers may invoke them from any thread.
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
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_3)
public class Number3TutorialView extends BaseTutorialView
{

    @ViewById
    ImageView riot;

    @ViewById
    RelativeLayout textContainer;

    @ViewById
    RelativeLayout tutorialContainer;

    @Click(R.id.root)
    public void dismiss()
    {
        hideTutorialView();
    }

    /**
     * Holds the set started by the latest showImages; each call replaces it with a new one.
     */
    AnimatorSet animatorSet;

    public Number3TutorialView(final Context context)
    {
        super(context);
    }

    public Number3TutorialView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Number3TutorialView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public Number3TutorialView(final Builder builder)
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
                // The listener is taken off before showImages so later layout passes do not start
                // the entrance animation again.
                XActivity.removeOnGlobalLayoutListener(Number3TutorialView.this, this);
                showImages();
            }
        });
    }

    @Override
    @UiThread
    public void showImages()
    {
        tutorialContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        // The text block is set to half of riot's laid-out height, using integer division: a 301
        // px riot gives a 150 px block. Before layout riot's height is 0, which is why init waits
        // for the layout pass.
        layoutParams.height = riot.getHeight() / 2;
        textContainer.setLayoutParams(layoutParams);
        textContainer.requestLayout();
        textContainer.invalidate();

        animatorSet = new AnimatorSet();

        final ObjectAnimator riotFadeIn = ObjectAnimator.ofFloat(riot, "alpha", 0, 1);
        riotFadeIn.setInterpolator(new LinearInterpolator());
        riotFadeIn.setDuration(150);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textContainer, "alpha", 0, 1);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.setDuration(150);

        final ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", 40, 0);
        translationYAnimator.setInterpolator(new LinearInterpolator());
        translationYAnimator.setDuration(150);

        // Sequence: riot fades in over 150 ms, then the text fades in while sliding 40 px up to
        // its resting place over another 150 ms, 300 ms in all.
        animatorSet.play(riotFadeIn);
        animatorSet.play(fadeIn).with(translationYAnimator).after(riotFadeIn);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Both views are blanked at start because the text animators wait 150 ms for
                // riotFadeIn and would otherwise show the text at its old alpha in the meantime.
                riot.setAlpha(0);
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
        defaultHide(riot, textContainer);
    }

}
