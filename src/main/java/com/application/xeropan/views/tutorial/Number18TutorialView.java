/*
 * Shows a tutorial step in which a doctor image and a text box appear one after the other and
 * disappear on the first touch. init makes the view visible, fits the text between two size
 * dimensions and calls showImages. onTouch calls hideTutorialView on ACTION_DOWN, and hideImages
 * passes the doctor and the text box to defaultHide.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_18)
public class Number18TutorialView extends BaseTutorialView {
    @ViewById
    RelativeLayout root;

    @ViewById
    LinearLayout tutorialContainer;

    @ViewById
    ImageView doctor;

    @ViewById
    LinearLayout textContainer;

    @ViewById
    DrawerView drawerView;

    @ViewById
    AutoResizeTextView text;

    @ViewById
    ImageView arrow;

    /**
     * showImages replaces this field on every call, so it holds the latest entrance animation.
     */
    AnimatorSet animatorSet;

    public Number18TutorialView(Context context) {
        super(context);
    }

    public Number18TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number18TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number18TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        setVisibility(VISIBLE);

        // The text is sized within the medium and extra-big dimension bounds before it first
        // appears.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_xl_big));
        text.resizeText();

        showImages();
    }

    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.setVisibility(VISIBLE);

        animatorSet = new AnimatorSet();

        ObjectAnimator doctorAlpha = ObjectAnimator.ofFloat(doctor, "alpha", 0f, 1f);
        doctorAlpha.setInterpolator(new LinearInterpolator());
        doctorAlpha.setDuration(150);

        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
        textAlpha.setInterpolator(new LinearInterpolator());
        textAlpha.setDuration(150);

        ObjectAnimator textTransY = ObjectAnimator.ofFloat(textContainer, "translationY", 40f, 0f);
        textTransY.setInterpolator(new LinearInterpolator());
        textTransY.setDuration(150);

        // The doctor fades in over 150 ms; after that the text box fades in while sliding up from
        // 40 px below, so the whole entrance takes 300 ms.
        animatorSet.play(doctorAlpha);
        animatorSet.play(textAlpha).with(textTransY).after(doctorAlpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides both before the first frame; otherwise the text box would keep its current
                // opacity while it waits for the doctor's fade.
                doctor.setAlpha(0.0f);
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
        defaultHide(doctor, textContainer);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        // Only the press itself is consumed and triggers the hide; every other action returns
        // false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handled = true;
            hideTutorialView();
        }
        return handled;
    }
}
