/*
 * Binds Number33TutorialView to view_tutorial_number_33. Construction registers the instance with
 * a private view-change notifier. Each build factory then calls onFinishInflate, which inflates
 * the layout once and fills the five @ViewById fields through onViewChanged. The @UiThread methods
 * are posted to the main thread through UiThreadExecutor. An instance made with a bare constructor
 * has no layout and null view fields until onFinishInflate runs.
 */
package com.application.xeropan.views.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number33TutorialView_
    extends Number33TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so any later call only runs the superclass step.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number33TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number33TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number33TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number33TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_33, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current for a moment so registerOnViewChangedListener
        // attaches to it, then restores the outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's expected type must match the view in the layout.
        return ((T) findViewById(id));
    }

    /**
     * Each factory calls onFinishInflate itself, because views built in code don't get it from the
     * framework.
     */
    public static Number33TutorialView build(Context context) {
        Number33TutorialView_ instance = new Number33TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static Number33TutorialView build(Context context, AttributeSet attrs) {
        Number33TutorialView_ instance = new Number33TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number33TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number33TutorialView_ instance = new Number33TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number33TutorialView build(Builder builder) {
        Number33TutorialView_ instance = new Number33TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the declared field type, so a layout whose views have other types
        // fails here with a ClassCastException.
        drawerView = ((DrawerView) hasViews.internalFindViewById(R.id.drawerView));
        doctor = ((ImageView) hasViews.internalFindViewById(R.id.doctor));
        textContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.textContainer));
        text = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.text));
        tutorialContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
    }

    @SuppressLint("NewApi")
    @Override
    public void removeTutorialView(final Activity activity) {
        // Posts the call with an empty id and zero delay, so the superclass method runs on the
        // main thread after the caller returns.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number33TutorialView_.super.removeTutorialView(activity);
            }

        }
        , 0);
    }

    @Override
    public void showImages() {
        // Deferred the same way, so the entrance animation starts on a later main-thread turn, not
        // inside the calling method.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number33TutorialView_.super.showImages();
            }

        }
        , 0);
    }

    @Override
    public void hideImages() {
        // Same deferral for the base class's fade-out of the doctor and text container.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number33TutorialView_.super.hideImages();
            }

        }
        , 0);
    }

}
