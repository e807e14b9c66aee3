/*
 * Shows a tutorial step over drawerView with a doctor image and a resizable text block. init waits
 * for one global layout pass, then sizes the radius and text bounds from the measured views and
 * calls animateIn. showImages places the text block and the doctor on either side of the point
 * returned by getPoint, then fades the doctor in before the text. Tapping next calls
 * hideTutorialView, and hideImages passes the doctor and the text container to defaultHide.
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

@EViewGroup(R.layout.view_tutorial_number_12)
public class Number12TutorialView extends BaseTutorialView {
    @ViewById
    DrawerView drawerView;

    @ViewById
    LinearLayout textContainer;

    @ViewById
    LinearLayout doctorContainer;

    @ViewById
    ImageView doctor;

    @ViewById
    RelativeLayout tutorialContainer;

    @ViewById
    AutoResizeTextView text;

    /**
     * Rebuilt on every showImages call, so it always holds the most recent entry animation.
     */
    AnimatorSet animatorSet;

    public Number12TutorialView(Context context) {
        super(context);
    }

    public Number12TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number12TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number12TutorialView(Builder builder) {
        super(builder);
    }

    /**
     * Bound to the view with id next; one tap starts the hide flow.
     */
    @Click(R.id.next)
    public void dismiss() {
        hideTutorialView();
    }

    @Override
    public void init(){
        setSurfaceView(drawerView);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the setup and animateIn run once, not again
                // on every later layout pass.
                XActivity.removeOnGlobalLayoutListener(Number12TutorialView.this, this);
                // The radius is one third of drawerView's measured width, for example 900 px gives
                // 300; multiplying by 1.0 leaves the value unchanged.
                setRadius((int) ( ((float) drawerView.getMeasuredWidth() / 3) * 1.0));
                // The size bounds must be set before resizeText so the fit stays between the
                // medium and extra-big text dimensions.
                text.setMinTextSize(getResources().getDimension(R.dimen.text_medium));
                text.setMaxTextSize(getResources().getDimension(R.dimen.text_x_big));
                text.resizeText();
                animateIn();
            }
        });
    }

    @Override
    @UiThread
    public void showImages() {
        ((LinearLayout.LayoutParams)textContainer.getLayoutParams()).setMargins(0, 0, 0, (int) (drawerView.getMeasuredHeight() - getPoint().y + getResources().getDimension(R.dimen.gap_xx_large)));
        textContainer.requestLayout();
        ((LinearLayout.LayoutParams)doctorContainer.getLayoutParams()).setMargins(0, (int) (drawerView.getMeasuredHeight() - getPoint().y + getResources().getDimension(R.dimen.gap_xx_large)), 0, 0);
        doctorContainer.requestLayout();
        // The container is made visible only after both margins are set, so it first appears
        // already in position.
        tutorialContainer.setVisibility(View.VISIBLE);
        animatorSet = new AnimatorSet();

        ObjectAnimator imageViewAnimator = ObjectAnimator.ofFloat(doctor, "alpha", 0f, 1f);
        imageViewAnimator.setInterpolator(new LinearInterpolator());
        imageViewAnimator.setDuration(150);

        ObjectAnimator textViewAnimator = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
        textViewAnimator.setInterpolator(new LinearInterpolator());
        textViewAnimator.setDuration(150);

        ObjectAnimator textViewMover = ObjectAnimator.ofFloat(textContainer, "translationY", 40, 0);
        textViewMover.setInterpolator(new LinearInterpolator());
        textViewMover.setDuration(150);

        animatorSet.play(imageViewAnimator);
        // The doctor fades in over 150 ms, then the text fades in while rising 40 px to its
        // resting place, 300 ms in all.
        animatorSet.play(textViewAnimator).with(textViewMover).after(imageViewAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text animators do not touch the views until their turn, so both alphas are
                // zeroed here to keep the text hidden through the doctor's 150 ms.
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

    @Override
    @UiThread
    public void hideImages() {
        // Both views go to the shared hide routine, in the same pair that showImages fades in.
        defaultHide(doctor, textContainer);
    }
}
