/*
 * Subclass of ProgressChangeView that inflates view_progress_change into itself and assigns the
 * seven annotated fields from their ids. Each constructor registers the instance with its own
 * notifier, and the one-time inflation in onFinishInflate fires it. build creates an instance and
 * calls onFinishInflate, so an instance made in code is fully populated. onViewChanged does
 * nothing beyond assigning the fields, so the owner must call bind after it has run.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgressChangeView_ extends ProgressChangeView
        implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated at most once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ProgressChangeView_(Context context) {
        super(context);
        init_();
    }

    public ProgressChangeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProgressChangeView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public ProgressChangeView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    public static ProgressChangeView build(Context context) {
        ProgressChangeView_ instance = new ProgressChangeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_progress_change, this);
            // Firing the notifier after inflation is what fills the view fields; before this point
            // bind would find them null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restores the previously current notifier, so registering this instance leaves it as it
        // was.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong type surfaces at the assignment in onViewChanged.
        return (T) findViewById(id);
    }

    public static ProgressChangeView build(Context context, AttributeSet attrs) {
        ProgressChangeView_ instance = new ProgressChangeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProgressChangeView build(Context context, AttributeSet attrs, int defStyle) {
        ProgressChangeView_ instance = new ProgressChangeView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static ProgressChangeView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        ProgressChangeView_ instance = new ProgressChangeView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three bar views are plain View fields, so the type parameter is inferred and no
        // explicit cast is needed.
        newProgress = hasViews.internalFindViewById(R.id.newProgress);
        defaultProgress = hasViews.internalFindViewById(R.id.defaultProgress);
        currentProgress = hasViews.internalFindViewById(R.id.currentProgress);
        plusPoint = (TextView) hasViews.internalFindViewById(R.id.plusPoint);
        levelPoints = (AutofitTextView) hasViews.internalFindViewById(R.id.levelPoints);
        levelContainer = (LinearLayout) hasViews.internalFindViewById(R.id.levelContainer);
        level = (AutofitTextView) hasViews.internalFindViewById(R.id.level);
    }
}
