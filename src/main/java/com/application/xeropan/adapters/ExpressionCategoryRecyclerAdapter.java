/*
 * Shows the word learner's categories by building each row as a generated view and handing it its
 * category to draw. The list only grows, through addAll, which doesn't notify the RecyclerView, so
 * the owner calls a notify method after adding. getItem lets a caller find the category behind a
 * tapped position; the index must be in 0 to getItemCount() - 1.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.views.ExpressionCategoryListItemView;
import com.application.xeropan.views.ExpressionCategoryListItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The category grid of the word learner: one ExpressionCategoryListItemView per category.
 */
@EBean
public class ExpressionCategoryRecyclerAdapter extends RecyclerView.Adapter<ExpressionCategoryRecyclerAdapter.ViewHolder> {

    /**
     * Injected by the annotation framework from the context the bean is created in, and used to
     * build the row views.
     */
    @RootContext
    Context context;

    private List<ExpressionCategoryDTO> items = new ArrayList<>();

    public void addAll(List<ExpressionCategoryDTO> categories) {
        items.addAll(categories);
    }

    public ExpressionCategoryDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ExpressionCategoryListItemView view = ExpressionCategoryListItemView_.build(context);
        // Rows fill the width and take the height their content needs.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.view.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ExpressionCategoryListItemView view;

        ViewHolder(ExpressionCategoryListItemView view) {
            super(view);
            this.view = view;
        }
    }
}
