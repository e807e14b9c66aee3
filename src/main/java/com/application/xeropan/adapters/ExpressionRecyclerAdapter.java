package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.views.ExpressionListHeaderView;
import com.application.xeropan.views.ExpressionListHeaderView_;
import com.application.xeropan.views.ExpressionListItemView;
import com.application.xeropan.views.ExpressionListItemView_;

import java.util.ArrayList;
import java.util.List;

/**
 * The alphabetic word list of a word category. The first word of each initial letter is shown
 * with the letter as a header. More pages are asked for through addNewItems; the first page comes
 * with the category itself, so the first page asked for is page 2.
 */
public abstract class ExpressionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<ExpressionDTO> items = new ArrayList<>();
    private int page = 1;
    private boolean isNewItems = true;
    private boolean newDataInProgress = false;

    public ExpressionRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Asks the owner for the given page. The owner adds the words with addAll and then calls
     * setNewDataInProgress(false).
     */
    public abstract void addNewItems(int page);

    public void addAll(List<ExpressionDTO> expressions) {
        items.addAll(expressions);
    }

    /**
     * Asks for the next page, unless the last page said there are no more or a page is still on
     * its way.
     */
    public void fetchNewData() {
        if (isNewItems && !newDataInProgress) {
            newDataInProgress = true;
            page++;
            addNewItems(page);
        }
    }

    public void setIsNewItems(boolean isNewItems) {
        this.isNewItems = isNewItems;
    }

    public void setNewDataInProgress(boolean newDataInProgress) {
        this.newDataInProgress = newDataInProgress;
    }

    public void notifyItem() {
        notifyDataSetChanged();
    }

    public ExpressionDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || !getInitial(position).equals(getInitial(position - 1))) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private String getInitial(int position) {
        return items.get(position).getExpression().substring(0, 1).toLowerCase();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = ExpressionListHeaderView_.build(context);
        } else {
            view = ExpressionListItemView_.build(context);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpressionDTO expression = items.get(position);
        if (holder.itemView instanceof ExpressionListHeaderView) {
            ((ExpressionListHeaderView) holder.itemView).bind(position, expression, getInitial(position));
        } else {
            ((ExpressionListItemView) holder.itemView).bind(position, expression);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
