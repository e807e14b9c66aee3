/*
 * Subclass that inflates the tracker's layout into itself, finds its child views, assigns them to
 * the parent's fields and then runs init. Each constructor registers this instance as a listener
 * on its own OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that
 * notifier, which calls onViewChanged. The static build methods construct an instance and call
 * onFinishInflate themselves, because nothing else does so for views created in code.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CircleProgressTrackerView_ extends CircleProgressTrackerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * One notifier per instance, so only this view's listener fires when its layout is inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CircleProgressTrackerView_(Context context) {
        super(context);
        init_();
    }

    public CircleProgressTrackerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CircleProgressTrackerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleProgressTrackerView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static CircleProgressTrackerView build(Context context) {
        CircleProgressTrackerView_ instance = new CircleProgressTrackerView_(context);
        // A view created in code gets no onFinishInflate call from an inflater, so it is called
        // here to inflate the children and inject the fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children to this view; the notify step that follows assigns the
            // fields and runs init.
            inflate(getContext(), R.layout.view_circle_progress_tracker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Super is still called on every invocation, including repeats that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough to register, then
        // restores the previous one so that any outer registration in progress is left
        // undisturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong type fails with a ClassCastException at the caller's
        // assignment.
        return ((T) findViewById(id));
    }

    public static CircleProgressTrackerView build(Context context, AttributeSet attrs) {
        CircleProgressTrackerView_ instance = new CircleProgressTrackerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CircleProgressTrackerView build(Context context, AttributeSet attrs, int defStyle) {
        CircleProgressTrackerView_ instance = new CircleProgressTrackerView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static CircleProgressTrackerView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        CircleProgressTrackerView_ instance = new CircleProgressTrackerView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        outterProgress = ((SeekArc) hasViews.internalFindViewById(R.id.outterProgress));
        innerProgress = ((SeekArc) hasViews.internalFindViewById(R.id.innerProgress));
        innerProgressPercent = ((TextView) hasViews.internalFindViewById(R.id.innerProgressPercent));
        outterProgressPercent = ((TextView) hasViews.internalFindViewById(R.id.outterProgressPercent));
        active = ((TextView) hasViews.internalFindViewById(R.id.active));
        passive = ((TextView) hasViews.internalFindViewById(R.id.passive));
        centerCircle = ((RelativeLayout) hasViews.internalFindViewById(R.id.centerCircle));
        // Called last because init reads the arcs, labels and center circle assigned above.
        init();
    }

}
