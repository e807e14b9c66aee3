/*
 * Subclass of Number39TutorialView that builds its view tree and binds the child views it uses.
 * Each constructor calls init_ to register this object as the listener of its own notifier.
 * onFinishInflate then inflates the layout once and fires that notifier, which calls onViewChanged
 * to look up tutorialContainer, arrowContainer and arrow. The static build methods run the
 * constructor and then onFinishInflate, so the returned view already has its children bound.
 * removeTutorialView, showImages and hideImages queue the parent's method onto the main thread
 * through UiThreadExecutor instead of running it directly.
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

public final class Number39TutorialView_
    extends Number39TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflate in onFinishInflate. build calls that method directly, and the framework
     * calls it again when the view comes from XML, so without this flag the layout would be added
     * twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number39TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number39TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number39TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number39TutorialView_(BaseTutorialView.Builder builder) {
        super(builder);
        init_();
    }

    public static Number39TutorialView build(Context context) {
        Number39TutorialView_ instance = new Number39TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_5, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, including a repeat call where nothing
        // is inflated.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the static current one just long enough to register this as
        // its listener, then restores the previous one so views built elsewhere are not wired to
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static Number39TutorialView build(Context context, AttributeSet attrs) {
        Number39TutorialView_ instance = new Number39TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number39TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number39TutorialView_ instance = new Number39TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number39TutorialView build(BaseTutorialView.Builder builder) {
        Number39TutorialView_ instance = new Number39TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from notifyViewChanged after inflation; an id absent from the layout leaves its
        // field null.
        tutorialContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        arrowContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.arrowContainer));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
    }

    @Override
    @SuppressLint(value = "NewApi")
    public void removeTutorialView(Activity activity) {
        final Activity activity_ = activity;
        // Even with zero delay, the parent's removeTutorialView is queued and runs on a later
        // main-looper pass, after this call has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number39TutorialView_ .super.removeTutorialView(activity_);
            }
        }
        , 0);
    }

    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number39TutorialView_ .super.showImages();
            }
        }
        , 0);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number39TutorialView_ .super.hideImages();
            }
        }
        , 0);
    }

}
