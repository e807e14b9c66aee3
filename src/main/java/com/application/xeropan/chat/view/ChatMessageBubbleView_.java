/*
 * Subclass that wires ChatMessageBubbleView. Each constructor registers the view with its own
 * notifier and injects the ToastHelper singleton. onFinishInflate inflates the layout once and
 * fires the notifier, which fills the view fields through onViewChanged. The static build methods
 * call onFinishInflate themselves, because a view constructed in code is not inflated from XML and
 * its fields would otherwise stay null.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.utils.ToastHelper_;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatMessageBubbleView_
    extends ChatMessageBubbleView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice. After the first call, a repeated
     * onFinishInflate, whether from build or the framework, only reaches super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatMessageBubbleView_(Context context) {
        super(context);
        init_();
    }

    public ChatMessageBubbleView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatMessageBubbleView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ChatMessageBubbleView build(Context context) {
        ChatMessageBubbleView_ instance = new ChatMessageBubbleView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_chat_message_bubble, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's own notifier is swapped in while the listener registers, so the registration
        // lands on this instance's notifier. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // ToastHelper comes from its own singleton getter, so every bubble shares one helper.
        toastHelper = ToastHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return ((T) findViewById(id));
    }

    public static ChatMessageBubbleView build(Context context, AttributeSet attrs) {
        ChatMessageBubbleView_ instance = new ChatMessageBubbleView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatMessageBubbleView build(Context context, AttributeSet attrs, int defStyle) {
        ChatMessageBubbleView_ instance = new ChatMessageBubbleView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the freshly inflated layout; an id missing from the
        // layout leaves its field null.
        messageText = ((TextView) hasViews.internalFindViewById(R.id.messageText));
        dotProgressBar = ((DotProgressBar) hasViews.internalFindViewById(R.id.dot_progress_bar));
        messageContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.messageContainer));
    }

}
