/*
 * Subclass that completes Number1TutorialView at runtime. It inflates view_tutorial_number_1 into
 * itself, binds the inflated children to the parent's fields, and moves three parent methods onto
 * the UI thread. Each constructor registers the instance with its own OnViewChangedNotifier.
 * Inflation in onFinishInflate then fires that notifier, which calls onViewChanged to look up the
 * children by id. Code that creates the view directly should use a static build method, because
 * those call onFinishInflate so the fields are bound before the view is returned.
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

public final class Number1TutorialView_ extends Number1TutorialView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice. onFinishInflate runs once from build and can also
     * be called by the framework when the view comes from XML.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier. Only this view is registered on it, so notifyViewChanged reaches this
     * view's onViewChanged alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public Number1TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number1TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number1TutorialView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        init_();
    }

    public Number1TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    /**
     * The framework does not call onFinishInflate for views created in code, so the build methods
     * call it themselves. The returned view already has its children inflated and bound.
     */
    public static Number1TutorialView build(Context context) {
        Number1TutorialView_ view_ = new Number1TutorialView_(context);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are added under this view itself. They must exist before the notifier runs,
            // because onViewChanged searches for them by id.
            inflate(getContext(), R.layout.view_tutorial_number_1, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this view's own just long enough to register, then
        // the previous one is restored. This leaves an enclosing component's registration as it
        // was.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static Number1TutorialView build(Context context,
            AttributeSet attrs) {
        Number1TutorialView_ view_ = new Number1TutorialView_(context,
                attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static Number1TutorialView build(Context context,
            AttributeSet attrs, int defStyle) {
        Number1TutorialView_ view_ = new Number1TutorialView_(context,
                attrs, defStyle);
        view_.onFinishInflate();
        return view_;
    }

    public static Number1TutorialView build(Builder builder) {
        Number1TutorialView_ view_ = new Number1TutorialView_(builder);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A child missing from the inflated layout leaves its field null. The casts throw
        // ClassCastException if an id names a view of another type.
        drawerView = (DrawerView) hasViews.internalFindViewById(R.id.drawerView);
        doctor = (ImageView) hasViews.internalFindViewById(R.id.doctor);
        bacon = (ImageView) hasViews.internalFindViewById(R.id.bacon);
        arrow = (ImageView) hasViews.internalFindViewById(R.id.arrow);
        textContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.textContainer);
        doctorContainer = (LinearLayout) hasViews.internalFindViewById(R.id.doctorContainer);
        arrowContainer = (LinearLayout) hasViews.internalFindViewById(R.id.arrowContainer);
        text = (AutoResizeTextView) hasViews.internalFindViewById(R.id.text);
        tutorialContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer);
    }

    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activityToFinish) {
        // The parent call is posted to the UI thread with zero delay rather than run inline. It
        // runs later even when called from the UI thread, so this method returns first.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number1TutorialView_.super.removeTutorialView(activityToFinish);
            }
        }, 0L);
    }

    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number1TutorialView_.super.showImages();
            }
        }, 0L);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number1TutorialView_.super.hideImages();
            }
        }, 0L);
    }

}
