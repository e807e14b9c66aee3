/*
 * Tutorial step that brings in an arrow and then a doctor image with a text container, all through
 * short property animations, and can reverse them. init hands drawerView to the base class, starts
 * the arrow's resource animation, sets the text size bounds and calls showImages. showImages
 * animates the arrow in and then calls showDoctorImages. hideImages reverses the arrow and calls
 * hideDoctorImages, which passes the doctor and text to the base class's defaultHide. The four
 * animation methods carry @UiThread, so the companion subclass posts them to the main thread.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_9)
public class Number9TutorialView extends BaseTutorialView {

    @ViewById
    RelativeLayout tutorialContainer;
    @ViewById
    LinearLayout arrowContainer;
    @ViewById
    ImageView arrow;

    /**
     * init passes this view to setSurfaceView; any further use of it happens in the base class.
     */
    @ViewById
    DrawerView drawerView;

    @ViewById
    LinearLayout textContainer;
    @ViewById
    AutoResizeTextView text;
    @ViewById
    ImageView doctor;

    /**
     * Shared by showImages and showDoctorImages. showImages calls showDoctorImages after starting
     * its own set, so the field ends up holding the doctor set.
     */
    AnimatorSet animatorSet;

    public Number9TutorialView(Context context) {
        super(context);
    }

    public Number9TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number9TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number9TutorialView(Builder baseTutorialViewBuilder) {
        super(baseTutorialViewBuilder);
    }

    @Override
    public void init() {
        setSurfaceView(drawerView);
        setVisibility(View.VISIBLE);

        // This resource animation runs on the arrow container, while showImages animates the same
        // container's alpha and translation with property animators.
        Animation upAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_anim_up_left);
        arrowContainer.startAnimation(upAnimation);

        // Both bounds come from dimension resources in pixels. resizeText is called after both
        // setters so that it sees the new range.
        text.setMinTextSize(getResources().getDimension(R.dimen.text_tiny));
        text.setMaxTextSize(getResources().getDimension(R.dimen.text_x_big));
        text.resizeText();

        // Called directly rather than after a layout pass, since this showImages reads no measured
        // sizes.
        showImages();
    }

    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.setVisibility(View.VISIBLE);

        // The container's own params are read and reapplied unchanged, followed by a request for a
        // new layout pass; no margin is computed here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tutorialContainer.getLayoutParams();

        tutorialContainer.setLayoutParams(layoutParams);
        tutorialContainer.requestLayout();

        animatorSet = new AnimatorSet();
        // The arrow starts 25 px right of and 45 px below its rest position, transparent, and
        // moves into place while fading in. All three animators run together for 150 ms.
        ObjectAnimator arowcontainerTranslateY = ObjectAnimator.ofFloat(arrowContainer, "translationY", 45f, 0f);
        arowcontainerTranslateY.setInterpolator(new LinearInterpolator());
        arowcontainerTranslateY.setDuration(150);
        ObjectAnimator arowcontainerTranslateX = ObjectAnimator.ofFloat(arrowContainer, "translationX", 25f, 0f);
        arowcontainerTranslateX.setInterpolator(new LinearInterpolator());
        arowcontainerTranslateX.setDuration(150);
        ObjectAnimator arowcontainerAlpha = ObjectAnimator.ofFloat(arrowContainer, "alpha", 0f, 1f);
        arowcontainerAlpha.setInterpolator(new LinearInterpolator());
        arowcontainerAlpha.setDuration(150);
        animatorSet.play(arowcontainerTranslateX).with(arowcontainerTranslateY).with(arowcontainerAlpha);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                arrowContainer.setAlpha(0f);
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

        // Starts the doctor animation straight away rather than after the arrow set ends. Through
        // the subclass, this call is posted to the main thread.
        showDoctorImages();
    }

    @Override
    @UiThread
    public void hideImages() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Animates from the current translation and alpha back to the offset start values, so an
        // interrupted show does not jump.
        ObjectAnimator arowcontainerTranslateY = ObjectAnimator.ofFloat(arrowContainer, "translationY", arrowContainer.getTranslationY(), 45f);
        arowcontainerTranslateY.setInterpolator(new LinearInterpolator());
        arowcontainerTranslateY.setDuration(150);
        ObjectAnimator arowcontainerTranslateX = ObjectAnimator.ofFloat(arrowContainer, "translationX", arrowContainer.getTranslationX(), 25f);
        arowcontainerTranslateX.setInterpolator(new LinearInterpolator());
        arowcontainerTranslateX.setDuration(150);
        ObjectAnimator arowcontainerAlpha = ObjectAnimator.ofFloat(arrowContainer, "alpha", arrowContainer.getAlpha(), 0f);
        arowcontainerAlpha.setInterpolator(new LinearInterpolator());
        arowcontainerAlpha.setDuration(150);
        animatorSet.play(arowcontainerTranslateX).with(arowcontainerTranslateY).with(arowcontainerAlpha);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel leave the arrow container at alpha 0, even if the set is cut
                // short.
                arrowContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                arrowContainer.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

        // Hides the doctor and text whether or not their show animation has finished.
        hideDoctorImages();
    }

    @UiThread
    public void showDoctorImages() {
        animatorSet = new AnimatorSet();
        // The doctor fades in over 150 ms. The text container's fade and 40 px upward slide start
        // after it, so the whole set lasts 300 ms.
        ObjectAnimator doctorAlpha = ObjectAnimator.ofFloat(doctor, "alpha", 0f, 1f);
        doctorAlpha.setInterpolator(new LinearInterpolator());
        doctorAlpha.setDuration(150);
        ObjectAnimator textContainerAlpha = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
        textContainerAlpha.setInterpolator(new LinearInterpolator());
        textContainerAlpha.setDuration(150);
        ObjectAnimator textContainerTranslateY = ObjectAnimator.ofFloat(textContainer, "translationY", 40, 0f);
        textContainerTranslateY.setInterpolator(new LinearInterpolator());
        textContainerTranslateY.setDuration(150);
        animatorSet.play(doctorAlpha);
        animatorSet.play(textContainerAlpha).with(textContainerTranslateY).after(doctorAlpha);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both views are set to alpha 0 when the set starts, so the text container is
                // hidden from the outset, not only once its delayed fade begins.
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
    public void hideDoctorImages() {
        // Both views are handed to the base class's defaultHide; no animator is built here.
        defaultHide(doctor, textContainer);
    }

}
