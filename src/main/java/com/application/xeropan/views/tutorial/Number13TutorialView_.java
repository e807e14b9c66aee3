/*
 * Subclass used by AndroidAnnotations that fills in the annotated behaviour of
 * Number13TutorialView. Each constructor registers the instance for view binding. Each build
 * factory constructs an instance and calls onFinishInflate, which inflates the layout once and
 * triggers onViewChanged to assign the annotated fields by id. The UiThread methods are overridden
 * to run the superclass body through UiThreadExecutor, so they execute on the main thread.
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

public final class Number13TutorialView_
    extends Number13TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice if onFinishInflate is called again, for example by
     * a build factory and later by the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Collects this instance as a listener during init_ and calls onViewChanged once the layout is
     * inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number13TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number13TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number13TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number13TutorialView_(Context context, ScrollView scroller, View bottomPositionView) {
        super(context, scroller, bottomPositionView);
        init_();
    }

    public Number13TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    /**
     * The fields stay null until onFinishInflate runs, which is why each factory calls it before
     * returning.
     */
    public static Number13TutorialView build(Context context) {
        Number13TutorialView_ instance = new Number13TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated into this view and then the notifier is fired, so the ids can
            // be found.
            inflate(getContext(), R.layout.view_tutorial_number_13, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, even when inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in for the call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the type the caller expects decides the result, and a wrong id
        // fails only when used.
        return ((T)findViewById(id));
    }

    public static Number13TutorialView build(Context context, AttributeSet attrs) {
        Number13TutorialView_ instance = new Number13TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number13TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number13TutorialView_ instance = new Number13TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number13TutorialView build(Builder builder) {
        Number13TutorialView_ instance = new Number13TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Of the factories, only this one gives init the scroller and target view it requires.
     */
    public static Number13TutorialView build(Context context, ScrollView scroller, View bottomPositionView) {
        Number13TutorialView_ instance = new Number13TutorialView_(context, scroller, bottomPositionView);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its layout id and cast to the declared type of that field.
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
        hand = ((ImageView) hasViews.internalFindViewById(R.id.hand));
        tutorialContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        scrollView = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollView));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        scrollViewChild = ((View) hasViews.internalFindViewById(R.id.scrollViewChild));
    }

    @SuppressLint(value = {
        "NewApi"
    })
    @Override
    public void removeTutorialView(final Activity activity) {
        // The superclass removal runs through UiThreadExecutor with an empty id and zero delay,
        // placing it on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number13TutorialView_.super.removeTutorialView(activity);
            }
        }
        , 0);
    }

    @Override
    public void hide() {
        // hide is wrapped the same way, so the listener detachment and fade-out run on the main
        // thread even when called from a scroll callback.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number13TutorialView_.super.hide();
            }
        }
        , 0);
    }

    @Override
    public void showImages() {
        // showImages, called from init, is wrapped the same way, so the entry fade and the loop
        // that follows start on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number13TutorialView_.super.showImages();
            }
        }
        , 0);
    }

    @Override
    public void hideImages() {
        // The fade-out, and the removal and clear that follow it, start from the main thread
        // through the same executor.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                Number13TutorialView_.super.hideImages();
            }
        }
        , 0);
    }

}
