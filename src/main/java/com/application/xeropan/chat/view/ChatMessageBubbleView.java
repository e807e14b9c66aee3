/*
 * Renders one chat bubble. bind switches between a pending state, where the dot animation shows
 * and the text is hidden, and a text state. In the text state, partner messages are aligned left
 * and own messages right, and the background is chosen from the bubble's position State and its
 * owner. bindForDoc renders a fixed left-aligned bubble with the doc background from an HTML
 * string. The view fields are filled by the ChatMessageBubbleView_ subclass after inflation, so
 * bind and bindForDoc must not run before that.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.utils.ToastHelper;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 2 different bubble designs, depending on the message owner.
 *
 */
@EViewGroup(R.layout.view_chat_message_bubble)
public class ChatMessageBubbleView extends RelativeLayout {

    @ViewById
    TextView messageText;
    @ViewById(R.id.dot_progress_bar)
    DotProgressBar dotProgressBar;
    @ViewById
    LinearLayout messageContainer;
    @Bean
    ToastHelper toastHelper;

    public ChatMessageBubbleView(Context context) {
        super(context);
    }

    public ChatMessageBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Position of a bubble inside a group of consecutive messages: NORMAL is a lone message, and
     * TOP, MID and BOTTOM are the first, middle and last bubbles. ChatMessageItemView assigns
     * them.
     */
    public enum State{
        TOP, BOTTOM, MID, NORMAL;
    }

    public void bind(ChatThreadDTO chatThreadDTO, ChatMessage chatMessage, State state) {
        //show pending animation
        if (chatMessage.isPendingMessage()) {
            messageText.setVisibility(GONE);
            dotProgressBar.setVisibility(VISIBLE);
            // A pending bubble ignores the passed state and always takes the NORMAL background.
            // Only the owner check decides its colour set.
            setupColor(ChatMessageBubbleView.State.NORMAL, chatMessage.isPartnerMessage(chatThreadDTO.getMe().getId()));

        } else {
            messageText.setVisibility(VISIBLE);
            dotProgressBar.setVisibility(GONE);
            // Clearing the dots, stopping the animation and detaching the bar leaves only the text
            // in this bubble. ChatMessageItemView builds a new bubble for every message, so later
            // messages get their own bar.
            dotProgressBar.setDotAmount(0);
            dotProgressBar.clearAnimation();
            removeView(dotProgressBar);
            // The message is rendered as HTML into the TextView using the GRAY selected-text
            // style.
            toastHelper.setTextViewHTML(messageText, chatMessage.getMessage(), getContext(), ToastHelper.SelectedTextStyle.GRAY);
            if (chatMessage.isPartnerMessage(chatThreadDTO.getMe().getId())) {

                // LayoutParams.removeRule exists only from API 17. On older versions, setting the
                // rule's anchor to 0 clears it in the same way, leaving the bubble aligned left.
                if (Build.VERSION.SDK_INT >= 17){
                    ((LayoutParams) messageContainer.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    ((LayoutParams) messageContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }

                setupColor(state, true);
                this.messageText.setTextColor(getResources().getColor(R.color.chatPartnerBubbleTextColor));
            } else {
                ((LayoutParams) messageContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                setupColor(state, false);
                this.messageText.setTextColor(getResources().getColor(R.color.chatOwnBubbleTextColor));
            }
        }
    }

    /**
     * Always left-aligned, with the doc background and the own-bubble text colour. There is no
     * pending state, and the HTML uses the WHITE style.
     */
    public void bindForDoc(String html) {

        if (Build.VERSION.SDK_INT >= 17){
            ((LayoutParams) messageContainer.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            ((LayoutParams) messageContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }

        this.messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_doc_normal));
        this.messageText.setTextColor(getResources().getColor(R.color.chatOwnBubbleTextColor));


        messageText.setVisibility(VISIBLE);
        dotProgressBar.setVisibility(GONE);
        dotProgressBar.setDotAmount(0);
        dotProgressBar.clearAnimation();
        removeView(dotProgressBar);
        toastHelper.setTextViewHTML(messageText, html, getContext(), ToastHelper.SelectedTextStyle.WHITE);

    }

    /**
     * Picks one of eight drawables from the two owners times the four positions. For example, an
     * own message in the MID position gets chat_bubble_own_mid, and a partner message in the
     * NORMAL position gets chat_bubble_partner_normal.
     */
    private void setupColor(ChatMessageBubbleView.State state, boolean isPartnerMessage) {
        if (isPartnerMessage) {
            switch (state) {
                case TOP:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_partner_top));
                    break;
                case BOTTOM:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_partner_bottom));
                    break;
                case MID:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_partner_mid));
                    break;
                case NORMAL:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_partner_normal));
                    break;
            }
        } else {
            switch (state) {
                case TOP:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_own_top));
                    break;
                case BOTTOM:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_own_bottom));
                    break;
                case MID:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_own_mid));
                    break;
                case NORMAL:
                    messageContainer.setBackground(getResources().getDrawable(R.drawable.chat_bubble_own_normal));
                    break;
            }
        }
    }
}
