package com.application.xeropan.views.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the coach-mark overlays. It holds the highlighted point (screen coordinates) and radius,
 * the views to highlight, and the DrawerView that dims the screen around the point. A
 * TutorialLayer adds the view, calls init(), and keeps the hide callback that runs once the view
 * is hidden.
 */
@EViewGroup
public abstract class BaseTutorialView extends RelativeLayout implements View.OnTouchListener {

    private static final int ANIM_TIME = 300;

    private Point point = new Point();
    private int radius;
    private float radiusPadding;
    private List<View> views = new ArrayList<>();
    private DrawerView surfaceView;
    private TutorialLayer tutorialLayer;
    private boolean isHiding = false;

    public BaseTutorialView(Context context) {
        super(context);
        setup();
    }

    public BaseTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BaseTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public BaseTutorialView(Builder builder) {
        super(builder.context);
        views.addAll(builder.views);
        if (builder.view != null) {
            highlightView(builder.view);
        }
        if (builder.isPointSet) {
            point.set(builder.x, builder.y);
        }
        if (builder.isRadiusSet) {
            radius = builder.radius;
        }
        radiusPadding = builder.radiusPadding;
        setup();
    }

    private void setup() {
        setClickable(true);
        setOnTouchListener(this);
    }

    /**
     * Called by the TutorialLayer once the view is added, after its child views are bound.
     */
    public abstract void init();

    public abstract void showImages();

    public abstract void hideImages();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public Point getPoint() {
        return point;
    }

    public int getRadius() {
        return (int) (radius + radiusPadding);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        refreshSurface(getRadius());
    }

    public void addRadiusPadding(float padding) {
        radiusPadding += padding;
        refreshSurface(getRadius());
    }

    protected List<View> getViews() {
        return views;
    }

    /**
     * Centres the point on the view's screen position, with a radius that covers the longer side.
     */
    protected void highlightView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        point.set(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
        radius = Math.max(view.getWidth(), view.getHeight()) / 2;
        refreshSurface(getRadius());
    }

    /**
     * Puts the container below the highlight when the point is in the upper half of this view,
     * otherwise above it.
     */
    protected void placeAroundPoint(View container) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        if (point.y < getMeasuredHeight() / 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(params.leftMargin, point.y + getRadius(), params.rightMargin, 0);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(params.leftMargin, 0, params.rightMargin, getMeasuredHeight() - point.y + getRadius());
        }
        container.setLayoutParams(params);
    }

    public void setSurfaceView(DrawerView surfaceView) {
        this.surfaceView = surfaceView;
        refreshSurface(getRadius());
    }

    private void refreshSurface(float holeRadius) {
        if (surfaceView != null) {
            surfaceView.setHole(point.x, point.y, holeRadius);
        }
    }

    void setTutorialLayer(TutorialLayer tutorialLayer) {
        this.tutorialLayer = tutorialLayer;
    }

    /**
     * The layer's current hide callback, so a host that replaces it on the layer while this view
     * is shown gets the later one.
     */
    public OnClickListener getHideCallback() {
        return tutorialLayer != null ? tutorialLayer.getHideCallback() : null;
    }

    /**
     * Opens the hole around the point, then shows the images.
     */
    public void animateIn() {
        if (surfaceView == null) {
            showImages();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, getRadius());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(ANIM_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                refreshSurface((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showImages();
            }
        });
        animator.start();
    }

    /**
     * Hides the images and fades the view out, then removes it and runs the hide callback. Only
     * the first call counts.
     */
    public void hideTutorialView() {
        if (isHiding) {
            return;
        }
        isHiding = true;
        hideImages();
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0f);
        fade.setInterpolator(new LinearInterpolator());
        fade.setDuration(ANIM_TIME);
        fade.addListener(new AnimatorListenerAdapter() {
            private boolean done = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                finishHide();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishHide();
            }

            private void finishHide() {
                if (done) {
                    return;
                }
                done = true;
                removeTutorialView((Activity) getContext());
                OnClickListener hideCallback = getHideCallback();
                if (hideCallback != null) {
                    // Taken off the layer first, so a tap on the emptied layer does not run it
                    // again; the callback may set the next step's one.
                    tutorialLayer.setHideCallback(null);
                    hideCallback.onClick(BaseTutorialView.this);
                }
            }
        });
        fade.start();
    }

    @UiThread
    public void removeTutorialView(Activity activity) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Fades the image out, and the text out while it drops 40 px.
     */
    public void defaultHide(final View image, final View text) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(image, "alpha", image.getAlpha(), 0f);
        imageAlpha.setInterpolator(new LinearInterpolator());
        imageAlpha.setDuration(150);
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(text, "alpha", text.getAlpha(), 0f);
        textAlpha.setInterpolator(new LinearInterpolator());
        textAlpha.setDuration(150);
        ObjectAnimator textTranslation = ObjectAnimator.ofFloat(text, "translationY", text.getTranslationY(), 40f);
        textTranslation.setInterpolator(new LinearInterpolator());
        textTranslation.setDuration(150);
        animatorSet.play(imageAlpha).with(textAlpha).with(textTranslation);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                image.setAlpha(0f);
                text.setAlpha(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                image.setAlpha(0f);
                text.setAlpha(0f);
            }
        });
        animatorSet.start();
    }

    /**
     * Fades the text out while it drops 40 px; the listener, when given, runs at the end.
     */
    public void hideText(final View text, final DismissListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator textAlpha = ObjectAnimator.ofFloat(text, "alpha", text.getAlpha(), 0f);
        textAlpha.setInterpolator(new LinearInterpolator());
        textAlpha.setDuration(150);
        ObjectAnimator textTranslation = ObjectAnimator.ofFloat(text, "translationY", text.getTranslationY(), 40f);
        textTranslation.setInterpolator(new LinearInterpolator());
        textTranslation.setDuration(150);
        animatorSet.play(textAlpha).with(textTranslation);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean done = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finish();
            }

            private void finish() {
                text.setAlpha(0f);
                if (!done && listener != null) {
                    done = true;
                    listener.dismiss();
                }
            }
        });
        animatorSet.start();
    }

    public interface DismissListener {
        void dismiss();
    }

    /**
     * Collects what the tutorial view points at: a point and radius, or views whose position gives
     * them, and an extra padding added to the radius.
     */
    public static class Builder {
        private Context context;
        private View view;
        private List<View> views = new ArrayList<>();
        private int x;
        private int y;
        private boolean isPointSet = false;
        private int radius;
        private boolean isRadiusSet = false;
        private float radiusPadding;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPoint(int x, int y) {
            this.x = x;
            this.y = y;
            isPointSet = true;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            isRadiusSet = true;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder addViews(View... views) {
            this.views.addAll(Arrays.asList(views));
            return this;
        }

        public Builder addRadiusPadding(float padding) {
            radiusPadding += padding;
            return this;
        }
    }
}
