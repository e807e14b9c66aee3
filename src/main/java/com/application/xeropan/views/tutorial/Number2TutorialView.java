/*
 * Tutorial overlay with text only, whose layout and views are injected by AndroidAnnotations.
 * After the first global layout, init fits the text between two size bounds and calls showImages.
 * showImages places the text container by margins computed from the base class's getPoint and
 * getRadius and scales it to 85% about its left-middle. It then fades the container in while
 * sliding it up 40 px. hideImages runs the reverse from the container's current alpha and offset,
 * and tapping the dismiss view calls hideTutorialView.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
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

@EViewGroup(R.layout.view_tutorial_number_2)
public class Number2TutorialView extends BaseTutorialView {

    /**
     * Holds the entrance animation; hideImages uses its own local set, so this field keeps
     * pointing at the last entrance.
     */
    AnimatorSet animatorSet;

    @ViewById
    RelativeLayout tutorialContainer;

    @ViewById
    RelativeLayout textContainer;

    @ViewById
    AutoResizeTextView text;

    @Click(R.id.dismiss)
    public void dismiss() {
        hideTutorialView();
    }

    public Number2TutorialView(Context context) {
        super(context);
    }

    public Number2TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number2TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Number2TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        setVisibility(VISIBLE);
        // Text fitting and the entrance both wait for the first layout, when getMeasuredHeight and
        // the child sizes are known; the listener removes itself so it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number2TutorialView.this, this);
                text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
                text.setMaxTextSize(getResources().getDimension(R.dimen.text_big_x));
                text.resizeText();
                showImages();
            }
        });
    }


    @Override
    @UiThread
    public void showImages() {
        // Hidden before the container is made visible, so the text never shows at full opacity
        // before the fade.
        textContainer.setAlpha(0F);
        tutorialContainer.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        // Left margin is point.x minus radius, and bottom margin is measured height minus point.y
        // minus radius/2. For example, with height 1000, point (300, 600) and radius 80, the
        // margins are 220 left and 360 bottom. The text's bottom edge then sits at y 640, radius/2
        // below the point.
        layoutParams.setMargins(getPoint().x - getRadius(), 0, layoutParams.rightMargin, getMeasuredHeight() - getPoint().y - getRadius()/2);
        // From API 17, start and end margins take precedence over left and right when set. They
        // are given the same values here so the computed position still applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(getPoint().x - getRadius());
            layoutParams.setMarginEnd(layoutParams.rightMargin);
        }

        textContainer.setLayoutParams(layoutParams);
        // Pivot at the left edge and vertical centre, so the 0.85 scale shrinks toward the
        // left-middle and keeps the left edge on the computed margin.
        textContainer.setPivotX(0);
        textContainer.setPivotY(textContainer.getMeasuredHeight()/2);
        textContainer.setScaleX(0.85F);
        textContainer.setScaleY(0.85F);

        animatorSet = new AnimatorSet();

        ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", 0F, 1F);
        textAlphaAnimator.setInterpolator(new LinearInterpolator());
        textAlphaAnimator.setDuration(150);

        ObjectAnimator textTranslationAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", 40F, 0F);
        textTranslationAnimator.setInterpolator(new LinearInterpolator());
        textTranslationAnimator.setDuration(150);

        // Alpha and slide run together for 150 ms with no delay, since there is no image to wait
        // for.
        animatorSet.play(textAlphaAnimator).with(textTranslationAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
        // Local set, separate from the animatorSet field.
        AnimatorSet animatorSet = new AnimatorSet();

        // Starts from the current alpha and offset, so a hide during the entrance continues from
        // where it stopped rather than jumping.
        ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", textContainer.getAlpha(), 0F);
        textAlphaAnimator.setInterpolator(new LinearInterpolator());
        textAlphaAnimator.setDuration(150);

        ObjectAnimator textTranslationAnimator = ObjectAnimator.ofFloat(textContainer, "translationY", textContainer.getTranslationY(), 40F);
        textTranslationAnimator.setInterpolator(new LinearInterpolator());
        textTranslationAnimator.setDuration(150);

        animatorSet.play(textAlphaAnimator).with(textTranslationAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel force alpha to 0, so the text ends up transparent even if
                // the fade is interrupted.
                textContainer.setAlpha(0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                textContainer.setAlpha(0F);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }
}
