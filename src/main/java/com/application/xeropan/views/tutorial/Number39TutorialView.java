/*
 * Tutorial overlay that points an arrow at a highlighted point and turns the next touch into
 * either a click or a cancel. init starts the arrow_anim_down animation on the arrow container;
 * after the first layout pass, showImages places the container by getPoint and getRadius and fades
 * it in. Any touch on the view hides the tutorial, and onTouch then calls clickListener for a
 * press near the point and cancelClickListener otherwise. hideImages fades the arrow container out
 * and lifts it from wherever it currently is.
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
public class Number39TutorialView extends BaseTutorialView {

    @ViewById
    LinearLayout arrowContainer;
    @ViewById
    RelativeLayout tutorialContainer;
    @ViewById
    ImageView arrow;
    AnimatorSet animatorSet;
    /**
     * Both listeners are optional and a null one is skipped; each receives this view, not the view
     * that was touched.
     */
    View.OnClickListener clickListener;
    View.OnClickListener cancelClickListener;

    public Number39TutorialView(Context context) {
        super(context);
    }

    public Number39TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Number39TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Number39TutorialView(Builder builder) {
        super(builder);
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCancelClickListener(OnClickListener clickListener) {
        this.cancelClickListener = clickListener;
    }


    @Override
    public void init() {
        setVisibility(VISIBLE);
        Animation anim_down = AnimationUtils.loadAnimation(getContext(), R.anim.arrow_anim_down);
        arrowContainer.startAnimation(anim_down);
        // Touching the arrow hides the tutorial, and returning false leaves the event unconsumed.
        arrow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideTutorialView();
                return false;
            }
        });
        // showImages needs measured sizes, so it waits for the first layout; the listener removes
        // itself so that later layouts do not run it again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(Number39TutorialView.this, this);
                showImages();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean sendTouchEvent = false;
        // The tutorial is hidden on every touch, whichever listener is called afterwards.
        hideTutorialView();
        // a press near the highlighted point counts as a click, anything else as a cancel
        if(event.getAction() == MotionEvent.ACTION_DOWN
                && event.getRawX() > getPoint().x - getRadius() * 2
                && event.getRawX() < getPoint().x + getRadius() * 2
                && event.getRawY() > getPoint().y - getRadius()
                && event.getRawY() < getPoint().y + getRadius() * 7) {
            // The hit box spans 2r on either side of point.x and runs from r above to 7r below
            // point.y: with point (500, 800) and radius 50, a press at raw (450, 1100) counts and
            // one at (450, 700) does not. Only ACTION_DOWN can hit, so any other action reaches
            // the cancel listener.
            sendTouchEvent = true;
            if(clickListener != null){
                clickListener.onClick(this);
            }
        } else {
            if(cancelClickListener != null)
                cancelClickListener.onClick(this);
        }

        // Returns true only for a hit, which consumes the event; a miss returns false so the event
        // passes on.
        return sendTouchEvent;
    }

    @UiThread
    @Override
    public void showImages() {
        tutorialContainer.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)tutorialContainer.getLayoutParams());
        // When the container is aligned to this view's bottom, the margin puts its bottom edge
        // radius px above the point: a measured height of 1000, point.y of 600 and radius of 40
        // give a margin of 440 and an edge at 560.
        layoutParams.setMargins(0, 0, 0, getMeasuredHeight()-getPoint().y+getRadius());
        tutorialContainer.setLayoutParams(layoutParams);
        // Left padding is point.x minus half the arrow's measured width, e.g. 300 - 60 / 2 = 270,
        // which puts the arrow's middle at point.x when the arrow sits at the container's left
        // edge.
        arrowContainer.setPadding(getPoint().x-arrow.getMeasuredWidth()/2, 0, 0, 0);
        animatorSet = new AnimatorSet();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(arrowContainer, "alpha", new float[]{0f, 1f});
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(150);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(arrowContainer, "translationY", new float[]{-40, 0});
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setDuration(150);

        // The container fades in over 150 ms while dropping 40 px into place.
        animatorSet.play(animator2).with(animator3);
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
        // Starting from the current alpha and translation lets a hide that comes during the
        // fade-in continue smoothly instead of jumping.
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowContainer, "alpha", new float[]{arrowContainer.getAlpha(), 0f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(arrowContainer, "translationY", new float[]{arrowContainer.getTranslationY(),-40});
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(150);

        animatorSet.play(animator).with(animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces full transparency whether the fade ends or is cancelled.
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
}
