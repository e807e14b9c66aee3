/*
 * Holds one thread's messages and binds each to a ChatMessageItemView, together with the thread
 * and the message at the next index. add, addAll and clear change only the list, so the caller
 * must notify the RecyclerView itself.
 */
package com.application.xeropan.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.view.ChatMessageItemView;
import com.application.xeropan.chat.view.ChatMessageItemView_;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat thread, newest first (the list is shown reversed). Each row is told the
 * older message above it, so a run of partner messages shows the partner's picture once.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    private final ChatThreadDTO chatThread;
    private final List<ChatMessage> items = new ArrayList<>();

    public ChatMessageAdapter(ChatThreadDTO chatThread) {
        this.chatThread = chatThread;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatMessageItemView view = ChatMessageItemView_.build(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The neighbour is the item at position + 1, which is the older message because items run
        // newest first. The last item has no neighbour and gets null. Example: with three items,
        // position 2 gets null and position 0 gets item 1. Because each row depends on the message
        // after it, inserting at index i also affects the row at i - 1.
        ChatMessage previous = position + 1 < items.size() ? items.get(position + 1) : null;
        ((ChatMessageItemView) holder.itemView).bind(chatThread, items.get(position), previous, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the same count as getItemCount, for callers outside the RecyclerView.
     */
    public int size() {
        return items.size();
    }

    public ChatMessage getItem(int position) {
        return items.get(position);
    }

    public void add(int position, ChatMessage message) {
        items.add(position, message);
    }

    public void addAll(int position, List<ChatMessage> messages) {
        items.addAll(position, messages);
    }

    public void clear() {
        items.clear();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ChatMessageItemView itemView) {
            super(itemView);
        }
    }
}
