/*
 * Pages are appended with add and read back by position. Each holder gets one page view built in
 * code, and RecyclerView rebinds that view to the page at its position whenever it reuses the
 * holder.
 */
package com.application.xeropan.fallback.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.fallback.models.IslandFallbackVM;
import com.application.xeropan.fallback.views.IslandFallbackItemView;
import com.application.xeropan.fallback.views.IslandFallbackItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the fallback island; each page fills the list's width and height.
 */
@EBean
public class IslandFallbackRecyclerAdapter extends RecyclerView.Adapter<IslandFallbackRecyclerAdapter.PageViewHolder> {

    @RootContext
    Context context;

    private final List<IslandFallbackVM> items = new ArrayList<>();

    /**
     * Only stores the page; no change is notified to the RecyclerView here.
     */
    public void add(IslandFallbackVM page) {
        items.add(page);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() minus 1.
     */
    public IslandFallbackVM getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IslandFallbackItemView view = IslandFallbackItemView_.build(context);
        // The layout params are set explicitly because a view built in code has none of its own.
        // RecyclerView's generated defaults would not make the page fill the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        ((IslandFallbackItemView) holder.itemView).bind(items.get(position));
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        PageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
