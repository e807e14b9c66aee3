/*
 * Tutorial step that points an arrow at a spot given by getPoint and getRadius and closes when
 * that spot is tapped. init plays a drop-in animation on arrowContainer and waits for the first
 * layout pass before calling showImages. showImages needs measured sizes to place
 * tutorialContainer and the arrow, then fades the arrow in. Touches on the arrow, or inside a box
 * around the point, call hideTutorialView.
 */
package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_tutorial_number_21)
public class Number21TutorialView extends BaseTutorialView {

    /**
     * Entrance animation from the latest showImages. hideImages uses a local set instead.
     */
    AnimatorSet animatorSet;

    @ViewById LinearLayout arrowContainer;
    @ViewById ImageView arrow;
    @ViewById RelativeLayout tutorialContainer;

    public Number21TutorialView(Context context) {
        super(context);
    }

    public Number21TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number21TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Number21TutorialView(Builder builder) {
        super(builder);
    }

    @Override
    public void init() {
        setVisibility(View.VISIBLE);
        arrow.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTutorialView();
                return false;
            }
        });

        Animation startAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_anim_down);
        arrowContainer.startAnimation(startAnimation);

        // Before the first layout, getMeasuredHeight and the arrow's measured width are zero, so
        // showImages waits for layout. The listener removes itself first because layout passes
        // repeat and showImages should run once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number21TutorialView.this, this);
                showImages();
            }
        });
    }

    @UiThread
    @Override
    public void showImages() {
        tutorialContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialContainer.getLayoutParams();
        // Bottom margin is height minus point.y plus radius, so the space above the margin ends at
        // point.y - radius. For example, height 1000, point.y 600 and radius 50 give a margin of
        // 450 and an edge at 550.
        params.setMargins(0, 0, 0, getMeasuredHeight() - getPoint().y + getRadius());
        tutorialContainer.setLayoutParams(params);

        // Left padding centres the arrow on point.x. For example, x 300 and an arrow 40 wide give
        // padding 280; for odd widths the integer division rounds half the width down.
        arrowContainer.setPadding(getPoint().x - arrow.getMeasuredWidth() / 2, 0, 0, 0);

        animatorSet = new AnimatorSet();

        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(arrowContainer, "alpha", 0f, 1f);
        fadeAnim.setInterpolator(new LinearInterpolator());
        fadeAnim.setDuration(150L);
        ObjectAnimator slideAnim =  ObjectAnimator.ofFloat(arrowContainer, "translationY", -40f, 0f);
        slideAnim.setInterpolator(new LinearInterpolator());
        slideAnim.setDuration(150L);
        // The fade and the 40 px slide down into place run together for 150 ms.
        animatorSet.play(fadeAnim).with(slideAnim);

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

    }

    @UiThread
    @Override
    public void hideImages() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Starts from the current alpha and offset, so a hide during the entrance does not jump,
        // and slides back to the -40 px start position.
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(arrowContainer, "alpha", arrowContainer.getAlpha(), 0f);
        fadeAnim.setInterpolator(new LinearInterpolator());
        fadeAnim.setDuration(150L);
        ObjectAnimator slideAnim =  ObjectAnimator.ofFloat(arrowContainer, "translationY", arrowContainer.getTranslationY(), -40f);
        slideAnim.setInterpolator(new LinearInterpolator());
        slideAnim.setDuration(150L);
        animatorSet.play(fadeAnim).with(slideAnim);

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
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

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hit box in raw coordinates around the point, with exclusive bounds. For point (300, 600)
        // and radius 50 it accepts x strictly between 200 and 400 and y strictly between 550 and
        // 950, reaching much further below the point than above.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                event.getRawX() > getPoint().x - getRadius() * 2 &&
                event.getRawX() < getPoint().x + getRadius() * 2 &&
                event.getRawY() > getPoint().y - getRadius() &&
                event.getRawY() < getPoint().y + getRadius() * 7) {
            hideTutorialView();
            return true;
        }
        // Touches outside the box, and every action other than ACTION_DOWN, are not consumed.
        return false;
    }

}
