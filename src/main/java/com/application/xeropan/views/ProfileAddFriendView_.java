/*
 * A concrete ProfileAddFriendView that inflates view_profile_add_friend into itself, binds root,
 * coinImage, text and addFriendImage, and then calls the parent's init. Each constructor registers
 * the view on its own notifier. The first onFinishInflate inflates the layout and fires that
 * notifier, which leads to onViewChanged. Code creates instances through the build methods, which
 * inflate immediately, while XML inflation goes through the framework's onFinishInflate.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileAddFriendView_
    extends ProfileAddFriendView
    implements HasViews, OnViewChangedListener
{

    /**
     * This flag guards against inflating twice, for example when build has already called
     * onFinishInflate and it is called again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Each view gets its own notifier, so onViewChanged fires only for this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileAddFriendView_(Context context) {
        super(context);
        init_();
    }

    public ProfileAddFriendView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileAddFriendView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public ProfileAddFriendView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * Builds and inflates in one step, so callers receive a view whose fields are bound and whose
     * init has already run.
     */
    public static ProfileAddFriendView build(Context context) {
        ProfileAddFriendView_ instance = new ProfileAddFriendView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // This inflation is what adds the children. Until it runs, bind and startPulseAnim
            // skip their work because isAfterViews is still false.
            inflate(getContext(), R.layout.view_profile_add_friend, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens on whichever notifier is currently installed, so the instance
        // notifier is swapped in just for the register call and the previous one is restored
        // straight after.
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
        // The unchecked cast lets onViewChanged cast each lookup to its field type. A type
        // mismatch with the layout shows up as a ClassCastException.
        return ((T) findViewById(id));
    }

    public static ProfileAddFriendView build(Context context, AttributeSet attrs) {
        ProfileAddFriendView_ instance = new ProfileAddFriendView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileAddFriendView build(Context context, AttributeSet attrs, int defStyle) {
        ProfileAddFriendView_ instance = new ProfileAddFriendView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileAddFriendView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        ProfileAddFriendView_ instance = new ProfileAddFriendView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The binding must finish before init, because init writes into text and sets the flag
        // that enables bind and startPulseAnim.
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        coinImage = ((ImageView) hasViews.internalFindViewById(R.id.coinImage));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        addFriendImage = ((ImageView) hasViews.internalFindViewById(R.id.addFriendImage));
        // After this call the view listens to its own visibility changes, so a later
        // setVisibility(VISIBLE) starts the pulse.
        init();
    }

}
