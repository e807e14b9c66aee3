/*
 * Binds the views of the view_tutorial_number_4 layout into Number4TutorialView and moves three of
 * its methods onto the main thread, using the AndroidAnnotations view-change notifier. Each
 * constructor registers this object as a listener on its own notifier. onFinishInflate then
 * inflates the layout once and fires that notifier, which calls onViewChanged to fill the fields
 * and attach a tap handler to the root. The static build methods give views created in code the
 * same inflate-and-bind step that XML inflation gets from the framework. removeTutorialView,
 * showImages and hideImages each post the parent's version to the main thread.
 */
package com.application.xeropan.views.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number4TutorialView_
        extends Number4TutorialView
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; init_ registers this view on it, so notifyViewChanged in
     * onFinishInflate reaches this object's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number4TutorialView_(Context context) {
        super(context);
        init_();

    }

    public Number4TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();

    }

    public Number4TutorialView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();

    }

    public Number4TutorialView_(Builder baseTutorialViewBuilder) {
        super(baseTutorialViewBuilder);
        init_();

    }

    /**
     * The framework calls onFinishInflate only for views inflated from XML, so a view constructed
     * in code calls it here; without this step the layout would be neither inflated nor bound.
     */
    public static Number4TutorialView build(Context context) {
        Number4TutorialView_ instance_ = new Number4TutorialView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    /**
     * Set on the first onFinishInflate so that later calls skip inflating and binding, while
     * super.onFinishInflate still runs on every call.
     */
    private boolean alreadyInflated_ = false;

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;

            // The layout is inflated before the notify call because onViewChanged looks the
            // children up by id and needs them to exist.
            inflate(getContext(), R.layout.view_tutorial_number_4, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();

    }

    private void init_() {
        // Registration goes to whichever notifier is statically current. The code swaps this
        // instance's notifier in, registers, then restores the previous one so that other code
        // keeps the notifier it had.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    public static Number4TutorialView build(Context context, AttributeSet attrs) {
        Number4TutorialView_ instance_ = new Number4TutorialView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static Number4TutorialView build(Context context, AttributeSet attrs, int defStyleRes) {
        Number4TutorialView_ instance_ = new Number4TutorialView_(context, attrs, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    public static Number4TutorialView build(BaseTutorialView.Builder baseTutorialViewBuilder) {
        Number4TutorialView_ instance_ = new Number4TutorialView_(baseTutorialViewBuilder);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type, so a layout that uses one of these ids on a
        // different widget class throws ClassCastException here.
        textContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.textContainer));
        tutorialContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        text = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.text));
        View view_root = hasViews.internalFindViewById(R.id.root);
        // If the layout has no element with id root, the view gets no tap handler rather than
        // failing.
        if (view_root!= null) {
            view_root.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A tap anywhere on the root calls this instance's dismiss().
                    Number4TutorialView_.this.dismiss();
                }

            }

            );
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activity) {
        // The parent's method is posted to the main thread's queue with zero delay and an empty
        // id. It therefore runs there after the current call returns, whatever thread the caller
        // is on.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number4TutorialView_.super.removeTutorialView(activity);
            }

        }, 0L);
    }

    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number4TutorialView_.super.showImages();
            }

        }, 0L);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number4TutorialView_.super.hideImages();
            }

        }, 0L);
    }

}
