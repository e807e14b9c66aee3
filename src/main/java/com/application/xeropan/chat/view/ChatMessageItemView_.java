/*
 * Subclass that wires ChatMessageItemView. Each constructor registers the view as a listener on
 * its own notifier. onFinishInflate inflates the row layout once and fires the notifier, which
 * fills the root, avatar and wrapper fields through onViewChanged. The static build methods call
 * onFinishInflate directly, because a view created in code gets no inflation callback from XML.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatMessageItemView_
    extends ChatMessageItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice; after the first call, a repeated onFinishInflate
     * only reaches super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatMessageItemView_(Context context) {
        super(context);
        init_();
    }

    public ChatMessageItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatMessageItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ChatMessageItemView build(Context context) {
        ChatMessageItemView_ instance = new ChatMessageItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_chat_message_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in so the registration is recorded on it, then the
        // previous notifier is restored. Unlike the bubble, this class has no bean to inject.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: requesting the wrong view type fails with ClassCastException where the
        // result is used.
        return ((T) findViewById(id));
    }

    public static ChatMessageItemView build(Context context, AttributeSet attrs) {
        ChatMessageItemView_ instance = new ChatMessageItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatMessageItemView build(Context context, AttributeSet attrs, int defStyle) {
        ChatMessageItemView_ instance = new ChatMessageItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id after inflation; an id missing from the layout leaves its
        // field null, and bind would then fail on it.
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        profileImage = ((ProfileImageView) hasViews.internalFindViewById(R.id.profileImage));
        messageWrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.messageWrapper));
    }

}
