/*
 * Extends Number19TutorialView to do its setup work. It inflates the layout into the view once and
 * binds the annotated fields and the root click handler from the inflated views. It also routes
 * showImages, hideImages and removeTutorialView onto the main thread. The order matters: each
 * constructor registers this instance with its own notifier. onFinishInflate then inflates the
 * layout and fires that notifier, which calls onViewChanged to fill the fields. The static build
 * methods run onFinishInflate themselves, so instances created in code are usable as soon as they
 * return.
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

public final class Number19TutorialView_
        extends Number19TutorialView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate runs both from a build method
     * and from the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; onViewChanged is registered on it during construction and called once
     * inflation has happened.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Every constructor ends with init_, so the listener is registered before any inflation can
     * notify it.
     */
    public Number19TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number19TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number19TutorialView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public Number19TutorialView_(BaseTutorialView.Builder builder) {
        super(builder);
        init_();
    }

    /**
     * Constructing in code does not trigger onFinishInflate, so it is called here to inflate and
     * bind the views before returning.
     */
    public static Number19TutorialView build(Context context) {
        Number19TutorialView_ instance = new Number19TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_19, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in just long enough to register the listener on it, then
        // restores whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets onViewChanged look up views through this view's own hierarchy.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static Number19TutorialView build(Context context, AttributeSet attrs) {
        Number19TutorialView_ instance = new Number19TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number19TutorialView build(Context context, AttributeSet attrs, int defStyle) {
        Number19TutorialView_ instance = new Number19TutorialView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static Number19TutorialView build(Builder builder) {
        Number19TutorialView_ instance = new Number19TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the fields the parent class uses, so they are null until inflation has run.
        riot = (ImageView) hasViews.internalFindViewById(R.id.riot);
        textContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.textContainer);
        tutorialContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer);
        text = (AutoResizeTextView) hasViews.internalFindViewById(R.id.text);
        View view_root = hasViews.internalFindViewById(R.id.root);
        // Wires the root click only when the layout has a view with that id.
        if (view_root != null) {
            view_root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activity) {
        // Posts the parent's removal onto the main thread with no extra delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number19TutorialView_.super.removeTutorialView(activity);
            }
        }, 0L);
    }

    @Override
    public void showImages() {
        // Runs the parent's animation setup on the main thread, because it changes layout params
        // and starts animators.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number19TutorialView_.super.showImages();
            }
        }, 0L);
    }

    @Override
    public void hideImages() {
        // Runs the parent's hiding logic on the main thread, like showImages.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number19TutorialView_.super.hideImages();
            }
        }, 0L);
    }

}
