/*
 * Builds one selector row per ChatBotPartner value on start, and a tap on a row hides the
 * selector, shows the chat container and puts a new chat fragment for that partner into it. The
 * two containers are swapped so that one of them is visible at a time. Back reverses the swap once
 * the chat fragment declines to handle back itself; with no fragment in the container, back falls
 * through to the default behaviour.
 */
package com.application.xeropan;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.application.xeropan.chat.fragment.ChatFragment_;
import com.application.xeropan.chat.model.ChatBotPartner;
import com.application.xeropan.chat.view.ChatBotSelectorItemView;
import com.application.xeropan.chat.view.ChatBotSelectorItemView_;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.interfaces.FragmentOnBackClickInterface;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Chat with a bot: the bots to choose from, then the chat with the chosen one. Back first closes
 * what the chat has open, then the chat itself, then the screen.
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity extends XActivity {

    @ViewById
    ScrollView botSelectorContainer;
    @ViewById
    LinearLayout botSelector;
    @ViewById
    FrameLayout chatContainer;

    @AfterViews
    void init() {
        // Rows appear in the declaration order of the enum values, and partner is final so each
        // click listener keeps its own value.
        for (final ChatBotPartner partner : ChatBotPartner.values()) {
            ChatBotSelectorItemView item = ChatBotSelectorItemView_.build(this);
            item.bind(partner);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(partner);
                }
            });
            botSelector.addView(item);
        }
    }

    void openChat(ChatBotPartner partner) {
        botSelectorContainer.setVisibility(View.GONE);
        chatContainer.setVisibility(View.VISIBLE);
        // replace leaves at most one chat fragment in chatContainer, which is the fragment
        // onBackPressed looks up.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chatContainer, ChatFragment_.builder().chatBotPartner(partner).build())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A fragment in chatContainer is the only sign that a chat is open, so removing it below
        // is what makes the next back leave the screen.
        Fragment chat = getSupportFragmentManager().findFragmentById(R.id.chatContainer);
        if (chat == null) {
            super.onBackPressed();
        } else if (!((FragmentOnBackClickInterface) chat).onBackClicked()) {
            getSupportFragmentManager().beginTransaction().remove(chat).commit();
            chatContainer.setVisibility(View.GONE);
            botSelectorContainer.setVisibility(View.VISIBLE);
        }
    }
}
