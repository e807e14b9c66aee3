/*
 * Binds a list of help-bar cell models to item views. Each cell's type picks a string and an icon
 * resource, and its flags set the notification dot, the coin and a dimmed look. The owner fills
 * the list with addAll or empties it with clear, and neither one notifies the RecyclerView, so the
 * owner calls a notify method afterwards for the change to show. The click listener stored in each
 * model is attached only while the model is available.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.BottomBarVM;
import com.application.xeropan.views.BottomBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the lesson help bar. A cell shows its icon and title, a dot while it has a
 * notification and a coin while it has to be paid for. Only an available cell reacts to a tap.
 */
public class BottomBarRecyclerViewAdapter extends RecyclerView.Adapter<BottomBarRecyclerViewAdapter.ViewHolder> {

    /**
     * Alpha of an unavailable cell, 40% opaque, against 1 for an available one.
     */
    private static final float UNAVAILABLE_ALPHA = 0.4f;

    private Context context;
    private List<BottomBarVM> items = new ArrayList<>();

    public BottomBarRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<BottomBarVM> models) {
        // Appends to what is already held; call clear first to replace the list.
        items.addAll(models);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_bar_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BottomBarVM model = items.get(position);

        holder.icon.setImageResource(getIcon(model.getType()));
        holder.title.setText(getTitle(model.getType()));
        holder.indicator.setVisibility(model.isNotification() ? View.VISIBLE : View.GONE);
        holder.coin.setVisibility(model.isNeedToPay() ? View.VISIBLE : View.GONE);

        holder.itemView.setAlpha(model.isAvailable() ? 1f : UNAVAILABLE_ALPHA);
        // Holders are reused, so both branches set the listener and the clickable state. Otherwise
        // a cell that turned unavailable could keep the listener of an earlier available cell.
        if (model.isAvailable()) {
            holder.itemView.setOnClickListener(model.getOnClickListener());
        } else {
            holder.itemView.setOnClickListener(null);
        }
        holder.itemView.setClickable(model.isAvailable());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * HELP and any type not listed get the help title; getIcon uses the same fallback.
     */
    private int getTitle(BottomBarView.BottomBarItemViewType type) {
        switch (type) {
            case GRAMMAR:
                return R.string.BottomBarView_grammar;
            case CORRECT_ANSWER:
                return R.string.BottomBarView_correct_answer;
            case LESSON_CONTENT:
                return R.string.BottomBarView_lesson_content;
            case METHODIC:
                return R.string.BottomBarView_methodic;
            case HELP:
            default:
                return R.string.BottomBarView_help;
        }
    }

    private int getIcon(BottomBarView.BottomBarItemViewType type) {
        switch (type) {
            case GRAMMAR:
                return R.drawable.them_grammar;
            case CORRECT_ANSWER:
                return R.drawable.check;
            case LESSON_CONTENT:
                return R.drawable.olvasas;
            case METHODIC:
                return R.drawable.iras;
            case HELP:
            default:
                return R.drawable.fb_logo;
        }
    }

    /**
     * Looks up the four child views once per holder, so binding doesn't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        View indicator;
        ImageView coin;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            indicator = itemView.findViewById(R.id.indicator);
            coin = (ImageView) itemView.findViewById(R.id.coin);
        }
    }
}
