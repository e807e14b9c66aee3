/*
 * A concrete LoadingIconView that inflates view_loading_icon into itself, looks up its two
 * children and then hands over to the parent's init. Each constructor registers this instance on
 * its own OnViewChangedNotifier. onFinishInflate inflates at most once and then notifies that
 * notifier, which calls back into onViewChanged to bind the fields and start the pulse. When the
 * view comes from XML, the framework calls onFinishInflate; when it is made in code, the static
 * build methods call it themselves.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingIconView_
    extends LoadingIconView
    implements HasViews, OnViewChangedListener
{

    /**
     * This flag makes onFinishInflate idempotent, so the layout is added and the children are
     * bound at most once per instance.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Each instance has its own notifier. init_ registers this view on it, so notifyViewChanged
     * reaches this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoadingIconView_(Context context) {
        super(context);
        init_();
    }

    public LoadingIconView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LoadingIconView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public LoadingIconView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * Views made in code are not finished by a layout inflater, so build calls onFinishInflate
     * itself to inflate the layout and bind the children.
     */
    public static LoadingIconView build(Context context) {
        LoadingIconView_ instance = new LoadingIconView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children are added under this view. This is what lets findViewById in
            // internalFindViewById locate them.
            inflate(getContext(), R.layout.view_loading_icon, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call targets whichever notifier is current. This swaps in the
        // instance notifier, registers on it, and then puts the previous notifier back so other
        // views under construction are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If the caller asks for a view type that differs from the one in
        // the layout, a ClassCastException is thrown at the caller's assignment.
        return ((T) findViewById(id));
    }

    public static LoadingIconView build(Context context, AttributeSet attrs) {
        LoadingIconView_ instance = new LoadingIconView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LoadingIconView build(Context context, AttributeSet attrs, int defStyle) {
        LoadingIconView_ instance = new LoadingIconView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static LoadingIconView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        LoadingIconView_ instance = new LoadingIconView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This runs inside onFinishInflate after inflation. init must come after the binding
        // because it uses logo.
        logo = ((LinearLayout) hasViews.internalFindViewById(R.id.logo));
        dotProgressBar = ((DotProgressBar) hasViews.internalFindViewById(R.id.dot_progress_bar));
        init();
    }

}
