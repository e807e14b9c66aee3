/*
 * Tutorial step that points an arrow at the spot given by the base class's getPoint() and
 * getRadius(), and hides itself on a press near that spot or on the arrow. init wires the arrow
 * touch, starts a view animation on the arrow container and waits for the first layout pass,
 * because showImages reads measured sizes. showImages places the containers relative to the point
 * and fades the arrow in. hideImages fades it out. Both animation methods carry @UiThread, so the
 * companion subclass posts them to the main thread.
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

@EViewGroup(R.layout.view_tutorial_number_5)
public class Number5TutorialView extends BaseTutorialView {

    /**
     * These fields are filled from the layout by id when the view is bound, and they are read
     * directly by init and by both animation methods.
     */
    @ViewById
    RelativeLayout tutorialContainer;
    @ViewById
    LinearLayout arrowContainer;
    @ViewById
    ImageView arrow;

    /**
     * Holds the latest show animation. hideImages builds its own local set and leaves this field
     * as it is.
     */
    AnimatorSet animatorSet;

    public Number5TutorialView(Context context) {
        super(context);
    }

    public Number5TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number5TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number5TutorialView(Builder baseTutorialViewBuilder) {
        super(baseTutorialViewBuilder);
    }


    @Override
    public void init() {
        // Touching the arrow hides the tutorial. Returning false leaves the event unconsumed, so
        // other touch handling still receives it.
        arrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                hideTutorialView();
                return false;
            }
        });

        setVisibility(View.VISIBLE);

        // This resource animation runs on the arrow container. showImages later animates the same
        // container's alpha and translationY with property animators.
        Animation upAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_anim_down);
        arrowContainer.startAnimation(upAnimation);

        // getMeasuredHeight and the arrow's measured width are 0 before measuring. The listener
        // removes itself first, so showImages runs after the first layout and only once per init.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number5TutorialView.this, this);
                showImages();
            }
        });

    }

    @Override
    @UiThread
    public void showImages() {
        tutorialContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) tutorialContainer.getLayoutParams();
        // Bottom margin = measured height − point.y + radius. For a height of 1920, point.y of 800
        // and radius 60, the margin is 1920 − 800 + 60 = 1180, which is the distance from this
        // view's bottom up to y = 740, one radius above the point.
        textParams.setMargins(0, 0, 0, getMeasuredHeight() - (int) getPoint().y + getRadius());
        tutorialContainer.setLayoutParams(textParams);

        // The left padding centres the arrow on point.x. For x = 500 and an arrow 80 px wide, the
        // padding is 500 − 40 = 460, so an arrow at the container's left edge spans 460 to 540.
        arrowContainer.setPadding((int) getPoint().x - (arrow.getMeasuredWidth() / 2), 0, 0, 0);

        animatorSet = new AnimatorSet();
        // The fade from 0 to 1 and the slide from 40 px above to rest run together, both linear
        // over 150 ms.
        ObjectAnimator arrowContainerFade = ObjectAnimator.ofFloat(arrowContainer, "alpha", 0f, 1f);
        arrowContainerFade.setInterpolator(new LinearInterpolator());
        arrowContainerFade.setDuration(150);
        ObjectAnimator arrowContainerTranslationY = ObjectAnimator.ofFloat(arrowContainer, "translationY", -40f, 0f);
        arrowContainerTranslationY.setInterpolator(new LinearInterpolator());
        arrowContainerTranslationY.setDuration(150);
        animatorSet.play(arrowContainerFade).with(arrowContainerTranslationY);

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

    @Override
    @UiThread
    public void hideImages() {
        // This local set shadows the field. Each animator starts from the container's current
        // alpha and offset, so hiding during the 150 ms show continues from wherever the show has
        // reached instead of jumping.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator arrowContainerFade = ObjectAnimator.ofFloat(arrowContainer, "alpha", arrowContainer.getAlpha(), 0f);
        arrowContainerFade.setInterpolator(new LinearInterpolator());
        arrowContainerFade.setDuration(150);
        ObjectAnimator arrowContainerTranslationY = ObjectAnimator.ofFloat(arrowContainer, "translationY", arrowContainer.getTranslationY(), -40f);
        arrowContainerTranslationY.setInterpolator(new LinearInterpolator());
        arrowContainerTranslationY.setDuration(150);
        animatorSet.play(arrowContainerFade).with(arrowContainerTranslationY);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both end and cancel force alpha to 0, so the arrow ends up invisible even when
                // the set is cut short.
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

    // A press in the area around and below the highlighted point closes the tutorial.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The press is tested in raw screen coordinates against a box 4 radii wide and 8 radii
        // tall, starting one radius above the point. For a point at (500, 800) with radius 60, the
        // box is x in (380, 620) and y in (740, 1220).
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                event.getRawX() > getPoint().x - getRadius() * 2 &&
                event.getRawX() < getPoint().x + getRadius() * 2 &&
                event.getRawY() > getPoint().y - getRadius() &&
                event.getRawY() < getPoint().y + getRadius() * 7) {
            // The press is consumed. A press outside the box, or any action other than
            // ACTION_DOWN, returns false and passes on.
            hideTutorialView();
            return true;
        }
        return false;
    }

}
