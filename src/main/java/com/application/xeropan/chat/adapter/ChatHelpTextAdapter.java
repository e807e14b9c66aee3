/*
 * Shows help texts as padded TextViews built in code, with each text rendered from HTML. One
 * selected index decides both the highlight colours and what getSelectedItem returns. addAll and
 * selectPosition do not notify the RecyclerView, so the caller must refresh it afterwards.
 * clearSelected resets the selection and redraws every row.
 */
package com.application.xeropan.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatHelpTextModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The help texts the bot offers as answers; at most one is selected.
 */
public class ChatHelpTextAdapter extends RecyclerView.Adapter<ChatHelpTextAdapter.ViewHolder> {

    private final List<ChatHelpTextModel> items = new ArrayList<>();
    /**
     * NO_POSITION means nothing is selected. Any other value must be a valid index into items,
     * because getSelectedItem reads it without a bounds check.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) parent.getResources().getDimension(R.dimen.gap_normal);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        boolean selected = position == selectedPosition;
        // Html.fromHtml renders markup in the text, so tags and entities are interpreted rather
        // than shown as typed.
        view.setText(Html.fromHtml(items.get(position).getText()));
        // Both colours are set on every bind because rows are recycled. Setting only the selected
        // case would leave a reused row still highlighted.
        view.setBackgroundColor(view.getResources().getColor(selected ? R.color.chatGreenText : R.color.transparent));
        view.setTextColor(view.getResources().getColor(selected ? R.color.white : R.color.textDark));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addAll(List<ChatHelpTextModel> helpTexts) {
        items.addAll(helpTexts);
    }

    /**
     * Only the index changes here. Without a notify call afterwards, the old and new rows keep
     * their previous colours.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
    }

    public ChatHelpTextModel getSelectedItem() {
        return selectedPosition == RecyclerView.NO_POSITION ? null : items.get(selectedPosition);
    }

    public void clearSelected() {
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
