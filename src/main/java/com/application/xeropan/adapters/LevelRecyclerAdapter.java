/*
 * Binds level-map items to row views and starts each row's animation. Each row gets its position,
 * the item, the list size and two shared icons. The icons are decoded right after injection, so
 * they exist before the first bind. Items are appended one at a time with add, and neither add nor
 * clear notifies the RecyclerView.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.fallback.models.MapFallbackItemVM;
import com.application.xeropan.views.LevelListItemView;
import com.application.xeropan.views.LevelListItemView_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the level map, one island each. Every row shares the same two icons: one for an open
 * island and one for a locked island. A row plays its appear animation when it is bound.
 */
@EBean
public class LevelRecyclerAdapter extends RecyclerView.Adapter<LevelRecyclerAdapter.LevelViewHolder> {

    @RootContext
    Context context;

    private final List<MapFallbackItemVM> items = new ArrayList<>();
    private Bitmap availableBitmap;
    private Bitmap unavailableBitmap;

    /**
     * Runs after the context is injected, which decoding needs. Decoding here once gives every row
     * the same two bitmaps.
     */
    @AfterInject
    void initIcons() {
        availableBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.level_island_available);
        unavailableBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.them_lock);
    }

    public void add(MapFallbackItemVM item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public MapFallbackItemVM getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LevelListItemView view = LevelListItemView_.build(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        LevelListItemView view = (LevelListItemView) holder.itemView;
        // The row chooses between the two icons itself; the adapter passes both.
        view.bind(position, items.get(position), items.size(), availableBitmap, unavailableBitmap);
        view.anim();
    }

    /**
     * Stopping the animation when a row leaves the screen keeps a reused view from carrying a
     * running animation into its next bind, where anim starts it again.
     */
    @Override
    public void onViewRecycled(LevelViewHolder holder) {
        super.onViewRecycled(holder);
        ((LevelListItemView) holder.itemView).clearAnim();
    }

    /**
     * Holds nothing extra; onBindViewHolder and onViewRecycled cast itemView instead.
     */
    static class LevelViewHolder extends RecyclerView.ViewHolder {
        LevelViewHolder(View itemView) {
            super(itemView);
        }
    }
}
