/*
 * Runtime subclass of Number21TutorialView that inflates view_tutorial_number_21 and binds
 * tutorialContainer, arrowContainer and arrow from it. It also moves three parent methods onto the
 * UI thread. The constructor registers the view on a private notifier, and the inflation in
 * onFinishInflate fires notifyViewChanged, which triggers onViewChanged. Static build methods
 * construct the view and run onFinishInflate, so callers receive it with its fields bound.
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

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number21TutorialView_ extends Number21TutorialView implements HasViews, OnViewChangedListener {

    /**
     * Stays true after the first inflation, so later onFinishInflate calls only reach the parent.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public Number21TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number21TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number21TutorialView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        init_();
    }

    public Number21TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    /**
     * The framework does not finish code-created views, so the factory calls onFinishInflate
     * itself. The parent's init uses arrow and arrowContainer, which are null until then.
     */
    public static Number21TutorialView build(Context context) {
        Number21TutorialView_ view_ = new Number21TutorialView_(context);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_21, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Saves and restores the static current notifier around registration. This view lands on
        // its own notifier without disturbing whichever notifier was active.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static Number21TutorialView build(Context context,
            AttributeSet attrs) {
        Number21TutorialView_ view_ = new Number21TutorialView_(context,
                attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static Number21TutorialView build(Context context,
            AttributeSet attrs, int defStyle) {
        Number21TutorialView_ view_ = new Number21TutorialView_(context,
                attrs, defStyle);
        view_.onFinishInflate();
        return view_;
    }

    public static Number21TutorialView build(Builder builder) {
        Number21TutorialView_ view_ = new Number21TutorialView_(builder);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three lookups need the layout already inflated. A missing id leaves the field null.
        tutorialContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer);
        arrowContainer = (LinearLayout) hasViews.internalFindViewById(R.id.arrowContainer);
        arrow = (ImageView) hasViews.internalFindViewById(R.id.arrow);
    }

    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activityToFinish) {
        // Posted with zero delay rather than run inline, so callers see the removal happen after
        // this method returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number21TutorialView_.super.removeTutorialView(activityToFinish);
            }
        }, 0L);
    }

    @Override
    public void showImages() {
        // The parent's showImages reads measured sizes and sets layout params, so it is queued for
        // the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number21TutorialView_.super.showImages();
            }
        }, 0L);
    }

    @Override
    public void hideImages() {
        // Queued the same way, so a hide started off the UI thread still animates on it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number21TutorialView_.super.hideImages();
            }
        }, 0L);
    }

}
