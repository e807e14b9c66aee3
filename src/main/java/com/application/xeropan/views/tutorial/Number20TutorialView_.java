/*
 * Runtime subclass of Number20TutorialView. Construction registers the instance on a private
 * notifier, and onFinishInflate loads view_tutorial_number_20 into the view. The notifier then
 * calls onViewChanged, which assigns the five annotated child fields by id. showImages, hideImages
 * and removeTutorialView are wrapped so the parent code runs on the UI thread, where Android view
 * changes and animations must happen.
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

public final class Number20TutorialView_ extends Number20TutorialView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a second call, from the framework or from build,
     * does not add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public Number20TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number20TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number20TutorialView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        init_();
    }

    public Number20TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    public static Number20TutorialView build(Context context) {
        Number20TutorialView_ view_ = new Number20TutorialView_(context);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before notifyViewChanged, which looks the children up.
            inflate(getContext(), R.layout.view_tutorial_number_20, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through the static current notifier. That notifier is pointed at this
        // instance's notifier for the one call and then put back.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static Number20TutorialView build(Context context,
            AttributeSet attrs) {
        Number20TutorialView_ view_ = new Number20TutorialView_(context,
                attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static Number20TutorialView build(Context context,
            AttributeSet attrs, int defStyle) {
        Number20TutorialView_ view_ = new Number20TutorialView_(context,
                attrs, defStyle);
        view_.onFinishInflate();
        return view_;
    }

    public static Number20TutorialView build(Builder builder) {
        Number20TutorialView_ view_ = new Number20TutorialView_(builder);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field types must match the layout. textContainer is a LinearLayout here, unlike the
        // RelativeLayout bound in Number1TutorialView_.
        tutorialContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer);
        doctor = (ImageView) hasViews.internalFindViewById(R.id.doctor);
        textContainer = (LinearLayout) hasViews.internalFindViewById(R.id.textContainer);
        doctorContainer = (LinearLayout) hasViews.internalFindViewById(R.id.doctorContainer);
        text = (AutoResizeTextView) hasViews.internalFindViewById(R.id.text);
    }

    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activityToFinish) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number20TutorialView_.super.removeTutorialView(activityToFinish);
            }
        }, 0L);
    }

    @Override
    public void showImages() {
        // The parent's showImages changes visibility and starts an AnimatorSet, so it is queued on
        // the UI thread at zero delay and runs after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number20TutorialView_.super.showImages();
            }
        }, 0L);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number20TutorialView_.super.hideImages();
            }
        }, 0L);
    }

}
