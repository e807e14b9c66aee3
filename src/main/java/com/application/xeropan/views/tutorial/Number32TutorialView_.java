/*
 * Wires Number32TutorialView to its layout and bound views. Each constructor registers the
 * instance with its own view-change notifier. Each build factory then calls onFinishInflate, which
 * inflates view_tutorial_number_32 into the view and fills the @ViewById fields through
 * onViewChanged. The @UiThread methods are rerouted through UiThreadExecutor. Create instances
 * through build rather than the bare constructors, since only onFinishInflate inflates the layout
 * and fills the fields.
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
import android.widget.ScrollView;

import com.application.xeropan.R;
import com.application.xeropan.views.ObservableScrollView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number32TutorialView_
    extends Number32TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice, as when build calls onFinishInflate and the
     * framework later calls it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number32TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number32TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number32TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number32TutorialView_(Context context, ScrollView scroller, View topPositionView) {
        super(context, scroller, topPositionView);
        init_();
    }

    public Number32TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_32, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration lands on it, then restores
        // the previous one so other views under construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; if the caller expects a different view type than the layout holds, a
        // ClassCastException is thrown where the result is assigned.
        return ((T) findViewById(id));
    }

    /**
     * Views built in code get no onFinishInflate from the framework, so each factory calls it to
     * inflate and bind before returning.
     */
    public static Number32TutorialView build(Context context) {
        Number32TutorialView_ instance = new Number32TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static Number32TutorialView build(Context context, AttributeSet attrs) {
        Number32TutorialView_ instance = new Number32TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number32TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number32TutorialView_ instance = new Number32TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number32TutorialView build(Builder builder) {
        Number32TutorialView_ instance = new Number32TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The only factory that supplies scroller and topPositionView, which init requires.
     */
    public static Number32TutorialView build(Context context, ScrollView scroller, View topPositionView) {
        Number32TutorialView_ instance = new Number32TutorialView_(context, scroller, topPositionView);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the views found in the inflated layout; scroller and topPositionView are not bound
        // here and come only from the constructor.
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
        hand = ((ImageView) hasViews.internalFindViewById(R.id.hand));
        tutorialContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        scrollView = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollView));
        scrollViewChild = hasViews.internalFindViewById(R.id.scrollViewChild);
    }

    @SuppressLint("NewApi")
    @Override
    public void removeTutorialView(final Activity activity) {
        // Posts the superclass call with an empty id and zero delay, so it runs on the main thread
        // whichever thread calls this, after the caller has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number32TutorialView_.super.removeTutorialView(activity);
            }

        }
        , 0);
    }

    @Override
    public void showImages() {
        // Because this is posted, init goes on to set up its listeners and scroll height before
        // the fade-in actually starts.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number32TutorialView_.super.showImages();
            }

        }
        , 0);
    }

    @Override
    public void hideImages() {
        // Deferred the same way; the scroll listener's call returns before the fade-out begins.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number32TutorialView_.super.hideImages();
            }

        }
        , 0);
    }

}
