/*
 * Builds the friend strip from two view kinds: the tile at position 0 and a friend tile for each
 * stored friend. The item count is one more than the number of friends held, and binding shifts
 * the position down by one to find the friend. add, clear and the lookups work on friend indexes,
 * not list positions, and none of them notifies the RecyclerView.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.models.ProfileFriendVM;
import com.application.xeropan.views.ProfileAddFriendView;
import com.application.xeropan.views.ProfileAddFriendView_;
import com.application.xeropan.views.ProfileFriendView;
import com.application.xeropan.views.ProfileFriendView_;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal friend list of the profile. The add-friend tile comes first, so item i of the
 * adapter is shown at list position i + 1.
 */
public class ProfileFriendRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ADD_FRIEND = 0;
    private static final int TYPE_FRIEND = 1;

    /**
     * The add-friend tile is as wide as a friend tile: 22.2% of the display width.
     */
    private static final float TILE_WIDTH_RATIO = 0.222f;

    private Context context;
    private List<ProfileFriendVM> items = new ArrayList<>();

    public ProfileFriendRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void add(ProfileFriendVM friend) {
        items.add(friend);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Counts friends only; getItemCount adds the add-friend tile.
     */
    public int size() {
        return items.size();
    }

    public ProfileFriendVM getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the add-friend tile, even with no friends, when it is the only row.
        return position == 0 ? TYPE_ADD_FRIEND : TYPE_FRIEND;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ADD_FRIEND) {
            view = ProfileAddFriendView_.build(context);
        } else {
            view = ProfileFriendView_.build(context);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: on a display 1080 pixels wide the tile gets (int)(1080 × 0.222) = 239 pixels. A
        // friend row looks up position - 1, so position 3 shows friend index 2.
        if (holder.itemView instanceof ProfileAddFriendView) {
            ((ProfileAddFriendView) holder.itemView).bind((int) (context.getResources().getDisplayMetrics().widthPixels * TILE_WIDTH_RATIO));
        } else {
            ((ProfileFriendView) holder.itemView).bind(items.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }
}
