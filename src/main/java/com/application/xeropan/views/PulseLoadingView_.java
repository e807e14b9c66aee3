/*
 * Binds PulseLoadingView to its layout and moves its hide calls onto the main thread. Each
 * constructor registers the instance with its own change notifier. onFinishInflate, which every
 * build method calls right after construction, inflates R.layout.activity_loading into the view
 * once and fires that notifier, so onViewChanged looks up the four child views and calls init.
 * Building an instance therefore adds it to the Activity window and starts its animations straight
 * away.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PulseLoadingView_ extends PulseLoadingView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps a second onFinishInflate call, for example from the framework after build has already
     * called it, from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Calls onFinishInflate itself because a view created in code is not inflated by the
     * framework, and the layout binding and init both run from there.
     */
    public static PulseLoadingView build(Context context, int duration, float aplfa) {
        PulseLoadingView_ instance = new PulseLoadingView_(context, duration, aplfa);
        instance.onFinishInflate();
        return instance;
    }

    public static PulseLoadingView build(Context context, boolean isOnlyHideLayer) {
        PulseLoadingView_ instance = new PulseLoadingView_(context, isOnlyHideLayer);
        instance.onFinishInflate();
        return instance;
    }

    public static PulseLoadingView build(Context context, AttributeSet attrs) {
        PulseLoadingView_ instance = new PulseLoadingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PulseLoadingView build(Context context, AttributeSet attrs, int defStyleAttr) {
        PulseLoadingView_ instance = new PulseLoadingView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static PulseLoadingView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        PulseLoadingView_ instance = new PulseLoadingView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    public PulseLoadingView_(Context context, int duration, float aplfa) {
        super(context, duration, aplfa);
        init_();
    }

    public PulseLoadingView_(Context context, boolean isOnlyHideLayer) {
        super(context, isOnlyHideLayer);
        init_();
    }

    public PulseLoadingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PulseLoadingView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public PulseLoadingView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough to register the
        // listener, then restores the previous one so other views being set up keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as root adds the layout's views as its children, so the
            // look-ups in onViewChanged find them.
            inflate(getContext(), R.layout.activity_loading, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({ "unchecked", "ClassReferencesSubclass" })
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields must be set before init, because initLoading and startPulse use
        // backgroundView, logo and loadingContainer right away.
        logo = (LinearLayout) hasViews.internalFindViewById(R.id.logo);
        root = (RelativeLayout) hasViews.internalFindViewById(R.id.root);
        backgroundView = hasViews.internalFindViewById(R.id.backgroundView);
        loadingContainer = (LinearLayout) hasViews.internalFindViewById(R.id.loadingContainer);
        init();
    }

    @Override
    public void hide(final DoneCallback doneCallback, final boolean callbackOnEnd) {
        // UiThreadExecutor with zero delay runs the parent's hide on the main thread, whichever
        // thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PulseLoadingView_.super.hide(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    void hideAnim() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PulseLoadingView_.super.hideAnim();
            }
        }, 0L);
    }

    @Override
    void hideAnim(final DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PulseLoadingView_.super.hideAnim(doneCallback);
            }
        }, 0L);
    }

    /**
     * The parent's timer task calls this override from its Timer thread, so the fade-out animators
     * are started on the main thread through this hand-off.
     */
    @Override
    void hideAnim(final DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PulseLoadingView_.super.hideAnim(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

}
