/*
 * Binds seven children of view_tutorial_number_9 into Number9TutorialView through the
 * AndroidAnnotations notifier and posts five of its methods to the main thread. Constructors
 * register the view with its own notifier. onFinishInflate inflates the layout once and calls
 * onViewChanged to fill the fields, and the build methods call onFinishInflate for views created
 * in code. Because dispatch is virtual, calls the parent makes to its own methods also go through
 * these overrides: init's call to showImages is posted, and showImages' later call to
 * showDoctorImages is posted again as a separate task.
 */
package com.application.xeropan.views.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number9TutorialView_
        extends Number9TutorialView
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier, registered on in init_ and fired in onFinishInflate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number9TutorialView_(Context context) {
        super(context);
        init_();

    }

    public Number9TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();

    }

    public Number9TutorialView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();

    }

    public Number9TutorialView_(Builder baseTutorialViewBuilder) {
        super(baseTutorialViewBuilder);
        init_();

    }

    /**
     * Calls onFinishInflate itself because the framework does so only for XML inflation; without
     * it the seven fields would not be bound.
     */
    public static Number9TutorialView build(Context context) {
        Number9TutorialView_ instance_ = new Number9TutorialView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    /**
     * The first onFinishInflate sets this flag, so later calls neither inflate a second copy of
     * the layout nor rebind.
     */
    private boolean alreadyInflated_ = false;

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;

            // Inflation comes before the notify call because onViewChanged finds the children by
            // id.
            inflate(getContext(), R.layout.view_tutorial_number_9, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();

    }

    private void init_() {
        // Swaps this instance's notifier into the static current slot, registers this view on it,
        // then puts back whatever was current before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    public static Number9TutorialView build(Context context, AttributeSet attrs) {
        Number9TutorialView_ instance_ = new Number9TutorialView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static Number9TutorialView build(Context context, AttributeSet attrs, int defStyleRes) {
        Number9TutorialView_ instance_ = new Number9TutorialView_(context, attrs, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    public static Number9TutorialView build(BaseTutorialView.Builder baseTutorialViewBuilder) {
        Number9TutorialView_ instance_ = new Number9TutorialView_(baseTutorialViewBuilder);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to its field's type; a layout whose id sits on another widget class
        // fails here with ClassCastException.
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
        drawerView = ((DrawerView) hasViews.internalFindViewById(R.id.drawerView));
        tutorialContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        arrowContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.arrowContainer));
        doctor = ((ImageView) hasViews.internalFindViewById(R.id.doctor));
        textContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.textContainer));
        text = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.text));
    }

    /**
     * The parent's method is posted to the main thread with zero delay and runs after this call
     * returns.
     */
    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activity) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number9TutorialView_.super.removeTutorialView(activity);
            }

        }, 0L);
    }

    /**
     * The parent's showImages runs inside the posted task, so any call it makes to
     * showDoctorImages comes back through this class and is posted again.
     */
    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number9TutorialView_.super.showImages();
            }

        }, 0L);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number9TutorialView_.super.hideImages();
            }

        }, 0L);
    }

    /**
     * Posted separately from showImages, so the doctor and text animation starts one main-thread
     * task after the arrow animation.
     */
    @Override
    public void showDoctorImages() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number9TutorialView_.super.showDoctorImages();
            }

        }, 0L);
    }

    /**
     * Likewise posted on its own, so it runs as a later task after the arrow hide begins in
     * hideImages.
     */
    @Override
    public void hideDoctorImages() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number9TutorialView_.super.hideDoctorImages();
            }

        }, 0L);
    }

}
