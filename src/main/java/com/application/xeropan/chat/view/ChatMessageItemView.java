/*
 * One row of the chat list. bind clears the row, sets the wrapper's top margin and width, and
 * shows or hides the avatar. It then merges the message with its grouped messages, sorts them, and
 * adds one bubble per message with a position State. bindForDoc shows a single doc bubble beside a
 * fixed avatar. Because bind resets the margin, width, avatar visibility and child views every
 * time, a row can be bound to a different message safely.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatThreadDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_chat_message_item)
public class ChatMessageItemView extends LinearLayout {

    @ViewById
    ProfileImageView profileImage;
    @ViewById
    LinearLayout messageWrapper;

    @ViewById
    RelativeLayout root;

    public ChatMessageItemView(Context context) {
        super(context);
    }

    public ChatMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ChatThreadDTO chatThreadDTO, ChatMessage chatMessage, ChatMessage previousChatMessage, boolean ignoreProfileImage) {

        // Drops the bubbles from any previous bind; without this they would pile up in the row.
        messageWrapper.removeAllViews();

        // Screen size in pixels; only the width is used below.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // A message with no grouped messages gets a small top gap, while a grouped one gets none.
        // Each branch requests a new layout so the margin change takes effect.
        if (chatMessage.getGroupedMessages().size() == 0){
            ((RelativeLayout.LayoutParams) this.messageWrapper.getLayoutParams()).topMargin = (int)getResources().getDimension(R.dimen.gap_s_small);
            this.messageWrapper.requestLayout();

        } else {
            ((RelativeLayout.LayoutParams) this.messageWrapper.getLayoutParams()).topMargin = 0;
            this.messageWrapper.requestLayout();

        }

        // Partner rows span the full screen width. Own rows get 70 percent, for example 756 px on
        // a 1080 px-wide screen.
        if (chatMessage.isPartnerMessage(chatThreadDTO.getMe().getId())) {
            ((RelativeLayout.LayoutParams) this.messageWrapper.getLayoutParams()).width = width;
            // When the previous row was also from the partner, the avatar is made INVISIBLE rather
            // than GONE. It keeps its space, so the bubbles stay aligned and the avatar appears
            // only on the first row of a run.
            if (previousChatMessage != null && chatMessage.isPartnerMessage(chatThreadDTO.getMe().getId()) && previousChatMessage.isPartnerMessage(chatThreadDTO.getMe().getId())) {
                this.profileImage.setVisibility(INVISIBLE);
            } else {
                this.profileImage.setVisibility(VISIBLE);

                // Falls back to the default bot picture when the thread has no chatbot partner.
                if (chatThreadDTO.getChatBotPartner() != null)
                    this.profileImage.bind(chatThreadDTO.getChatBotPartner().getProfilePicture());
                else
                    this.profileImage.bind(R.drawable.chatbot_profile);
            }
        } else {
            // GONE collapses the avatar's space entirely for own messages.
            this.profileImage.setVisibility(GONE);
            ((RelativeLayout.LayoutParams) this.messageWrapper.getLayoutParams()).width = (int)(width * 0.7f);
        }

        //group consecutive messages

        List<ChatMessage> messages = new ArrayList<>();
        // Collections.sort uses ChatMessage's natural ordering, so the current message lands
        // wherever that ordering puts it among its grouped messages.
        messages.addAll(chatMessage.getGroupedMessages());
        messages.add(chatMessage);
        Collections.sort(messages);

        //gets each message and add appropriate ChatMessageBubbleView into messageWrapper LinearLayout depending on the position inside the message bubbles
        if (messages.size() == 1){
            // One message becomes NORMAL, two become TOP and BOTTOM, and three or more become TOP,
            // then MID for each inner one, then BOTTOM. For example, four messages give TOP, MID,
            // MID, BOTTOM.
            addMessage(chatThreadDTO, messages.get(0), ChatMessageBubbleView.State.NORMAL);

        } else if (messages.size() == 2){
            addMessage(chatThreadDTO, messages.get(0), ChatMessageBubbleView.State.TOP);
            addMessage(chatThreadDTO, messages.get(1), ChatMessageBubbleView.State.BOTTOM);

        } else {
            for (int i = 0; i < messages.size(); i++){
                if (i == 0){
                   addMessage(chatThreadDTO, messages.get(i), ChatMessageBubbleView.State.TOP);
                } else if (i == messages.size() - 1){
                    addMessage(chatThreadDTO, messages.get(i), ChatMessageBubbleView.State.BOTTOM);
                } else {
                    addMessage(chatThreadDTO, messages.get(i), ChatMessageBubbleView.State.MID);
                }
            }
        }

    }

    /**
     * Unlike bind, this does not reset the top margin, so a row that bind last set keeps that
     * margin.
     */
    public void bindForDoc(String html) {
        messageWrapper.removeAllViews();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ((RelativeLayout.LayoutParams) this.messageWrapper.getLayoutParams()).width = width;
        this.profileImage.setVisibility(VISIBLE);
        this.profileImage.bind(R.drawable.chatbot_profile_doc);

        ChatMessageBubbleView chatMessageBubbleView = ChatMessageBubbleView_.build(getContext());
        chatMessageBubbleView.bindForDoc(html);
        this.messageWrapper.addView(chatMessageBubbleView);

    }

    /**
     * Builds each bubble through ChatMessageBubbleView_.build so its views are inflated and
     * injected before bind touches them.
     */
    void addMessage(ChatThreadDTO chatThreadDTO, ChatMessage message, ChatMessageBubbleView.State state) {
        ChatMessageBubbleView chatMessageBubbleView = ChatMessageBubbleView_.build(getContext());
        chatMessageBubbleView.bind(chatThreadDTO, message, state);
        messageWrapper.addView(chatMessageBubbleView);
    }
}
