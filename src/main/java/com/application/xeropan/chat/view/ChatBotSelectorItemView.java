/*
 * List item that shows one chatbot partner. bind looks up a localized name from a string resource
 * keyed by the enum constant's name. It then picks a portrait drawable whose name is the partner's
 * title joined to an emotion suffix.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatBotPartner;
import com.application.xeropan.chat.model.ChatEmotion;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_chat_bot_selector)
public class ChatBotSelectorItemView extends LinearLayout {

    @ViewById
    ImageView image;
    @ViewById
    TextView name;

    public ChatBotSelectorItemView(Context context) {
        super(context);
    }

    public ChatBotSelectorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBotSelectorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ChatBotPartner partner){

        // The resource key is the prefix plus the constant name, for example
        // "ChatBotPartner.BEGINNER".
        name.setText(UiUtils.getStringResName(getContext(), "ChatBotPartner." + partner.name()));

        // HAPPY is the fallback for every partner not matched below. For example, BEGINNER becomes
        // LAUGH, so the drawable name is BEGINNER's title followed by LAUGH's image suffix.
        ChatEmotion emotion = ChatEmotion.HAPPY;

        if (partner.equals(ChatBotPartner.BEGINNER)){
            emotion = ChatEmotion.LAUGH;
        } else if (partner.equals(ChatBotPartner.INTERMEDIATE)){
            emotion = ChatEmotion.VERY_HAPPY;
        } else if (partner.equals(ChatBotPartner.ADVANCED)){
            emotion = ChatEmotion.ANGRY;
        } else if (partner.equals(ChatBotPartner.TOPIC_1)){
            emotion = ChatEmotion.SURPRISED;
        }

        // A drawable must exist under the combined title-plus-suffix name for each partner and
        // emotion pair produced above.
        image.setImageResource(UiUtils.getDrawableResName(getContext(), partner.getTitle() + emotion.getImageSuffix()));

    }

}
