/*
 * Tutorial overlay whose layout and views, including a DrawerView, are injected by
 * AndroidAnnotations. init hands the DrawerView to the base class through setSurfaceView and,
 * after the first global layout, calls the base class's animateIn. showImages fits the text within
 * its size bounds on every call, then fades the doctor image in before fading and sliding up the
 * text container. hideImages passes both views to defaultHide, and tapping the dismiss view calls
 * hideTutorialView.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_29)
public class Number29TutorialView extends BaseTutorialView{

    /**
     * Holds the most recent entrance animation; replaced by each showImages call.
     */
    AnimatorSet animatorSet;

    @ViewById
    PercentRelativeLayout tutorialContainer;

    @ViewById
    PercentRelativeLayout root;

    @ViewById
    ImageView arrow;

    @ViewById
    AutoResizeTextView text;

    @ViewById
    ImageView doctor;

    @ViewById
    LinearLayout textContainer;

    @ViewById
    DrawerView drawerView;

    @Click(R.id.dismiss)
    public void dismiss() {
        hideTutorialView();
    }

    public Number29TutorialView(Context context) {
        super(context);
    }

    public Number29TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number29TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Number29TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        // Set before the layout listener is added, so the base class has the DrawerView by the
        // time animateIn runs on the first layout.
        setSurfaceView(drawerView);

        setVisibility(VISIBLE);
        // One-shot: the listener removes itself on the first layout so later passes do not call
        // animateIn again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number29TutorialView.this, this);
                // Here the first layout calls the base class's animateIn instead of calling
                // showImages directly.
                animateIn();
            }
        });
    }


    @Override
    @UiThread
    public void showImages() {
        // Text is refitted every time images are shown, within the text_nano to text_xl_big
        // dimensions.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_nano));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_xl_big));
        text.resizeText();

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
        // The doctor fades in for 150 ms; after it ends, the text container fades in and slides up
        // 40 px together for another 150 ms.
        animatorSet.play(textAlphaAnimator).with(textTranslationAnimator).after(imageViewAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets both views to transparent so the delayed text fade does not show the text
                // early. The container is made visible only as the set starts.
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
        // Hides the doctor and text container that showImages revealed.
        defaultHide(doctor, textContainer);
    }
}
