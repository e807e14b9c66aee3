/*
 * Tutorial overlay that shows a doctor image and a text container, with a dismiss button. init
 * hands drawerView to setSurfaceView and waits for the first layout pass before calling animateIn.
 * showImages fades the doctor in and then fades and lifts the text, and hideImages passes both
 * views to defaultHide. Clicking R.id.dismiss calls hideTutorialView.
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_38)
public class Number38TutorialView extends BaseTutorialView{


    @ViewById
    LinearLayout textContainer;
    @ViewById
    RelativeLayout tutorialContainer;
    @ViewById
    DrawerView drawerView;
    @ViewById
    ImageView doctor;
    AnimatorSet animatorSet;

    /**
     * Bound to the view with id dismiss; the hiding itself is done by the inherited
     * hideTutorialView.
     */
    @Click(R.id.dismiss)
    public void dismiss() {
        hideTutorialView();
    }

    public Number38TutorialView(Context context) {
        super(context);
    }

    public Number38TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number38TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number38TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        setSurfaceView(drawerView);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first callback, so animateIn runs once even
                // though global layout fires on every later layout pass; waiting for that pass
                // means sizes are measured first.
                XActivity.removeOnGlobalLayoutListener(Number38TutorialView.this, this);
                animateIn();
            }
        });
    }

    @UiThread
    @Override
    public void showImages() {
        tutorialContainer.setVisibility(VISIBLE);
        animatorSet = new AnimatorSet();

        ObjectAnimator animator = ObjectAnimator.ofFloat(doctor, "alpha", new float[]{0f, 1f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(textContainer, "alpha", new float[]{0f, 1f});
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(150);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(textContainer, "translationY", new float[]{40, 0});
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setDuration(150);

        // The doctor fades in over 150 ms, and afterwards the text fades in while rising 40 px
        // into place, for 300 ms in total.
        animatorSet.play(animator);
        animatorSet.play(animator2).with(animator3).after(animator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text is made transparent as the set starts because its own fade does not
                // begin until the doctor's 150 ms are over.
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

    @UiThread
    @Override
    public void hideImages() {
        defaultHide(doctor, textContainer);
    }
}
