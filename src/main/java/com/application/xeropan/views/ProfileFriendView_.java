/*
 * Subclass of ProfileFriendView that inflates view_profile_friend into itself, finds the child
 * views by id, assigns them to the annotated fields and then calls init. Each constructor
 * registers the instance with its own OnViewChangedNotifier. onFinishInflate inflates once and
 * fires that notifier, which in turn calls onViewChanged. The static build methods construct an
 * instance and call onFinishInflate directly, which is how an instance created in code gets its
 * layout.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFriendView_ extends ProfileFriendView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated a second time when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ProfileFriendView_(Context context) {
        super(context);
        init_();
    }

    public ProfileFriendView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileFriendView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public ProfileFriendView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    public static ProfileFriendView build(Context context) {
        ProfileFriendView_ instance = new ProfileFriendView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before the notification, because onViewChanged looks the
            // children up by id.
            inflate(getContext(), R.layout.view_profile_friend, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every invocation, even when inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one only for the registration and then
        // restores the previous one, so the listener lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong type for an id fails only at the cast where the
        // result is assigned.
        return (T) findViewById(id);
    }

    public static ProfileFriendView build(Context context, AttributeSet attrs) {
        ProfileFriendView_ instance = new ProfileFriendView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileFriendView build(Context context, AttributeSet attrs, int defStyle) {
        ProfileFriendView_ instance = new ProfileFriendView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileFriendView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        ProfileFriendView_ instance = new ProfileFriendView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        root = (PercentRelativeLayout) hasViews.internalFindViewById(R.id.root);
        userImage = (ProfileFriendCircleIcon) hasViews.internalFindViewById(R.id.userImage);
        activeExpression = (AutofitTextView) hasViews.internalFindViewById(R.id.activeExpression);
        passiveExpression = (AutofitTextView) hasViews.internalFindViewById(R.id.passiveExpression);
        activeVocabImage = (ImageView) hasViews.internalFindViewById(R.id.activeVocabImage);
        passiveVocabImage = (ImageView) hasViews.internalFindViewById(R.id.passiveVocabImage);
        userInfo = (TextView) hasViews.internalFindViewById(R.id.userInfo);
        // Calling init here sets the ready flag and applies any model that was bound before
        // inflation.
        init();
    }
}
