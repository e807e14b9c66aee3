/*
 * Adapts a growing list of shop items to a RecyclerView. addAll appends items without notifying
 * the RecyclerView, and each row is a ShopListItemView built from the injected context and bound
 * to the item at its position.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.application.xeropan.models.dto.ShopItemDTO;
import com.application.xeropan.views.ShopListItemView;
import com.application.xeropan.views.ShopListItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The rows of the shop: one ShopListItemView per shop item, in the order given.
 */
@EBean
public class ShopRecyclerAdapter extends RecyclerView.Adapter<ShopRecyclerAdapter.ViewHolder> {

    /**
     * Injected by AndroidAnnotations with the context the bean was created in; onCreateViewHolder
     * builds every row with it.
     */
    @RootContext
    Context context;

    private List<ShopItemDTO> items = new ArrayList<>();

    /**
     * Appends after the items already held and keeps duplicates.
     */
    public void addAll(List<ShopItemDTO> shopItems) {
        items.addAll(shopItems);
    }

    public ShopItemDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShopListItemView view = ShopListItemView_.build(context);
        // Each row spans the list's full width and takes its height from its content.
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

    /**
     * Keeps the row typed as ShopListItemView, so onBindViewHolder binds it without a cast.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ShopListItemView view;

        ViewHolder(ShopListItemView view) {
            super(view);
            this.view = view;
        }
    }
}
