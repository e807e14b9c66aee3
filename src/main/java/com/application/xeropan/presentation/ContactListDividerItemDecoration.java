/*
 * Draws the theme's listDivider drawable over a contact list, spanning the padded width below each
 * attached child except the last. It only draws and adds no item offsets, so rows keep their
 * spacing and the divider is painted over whatever lies below each row.
 */
package com.application.xeropan.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under every contact row but the last, across the full width.
 */
public class ContactListDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ContactListDividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops one short of getChildCount, so the last attached child gets no divider; 5 visible
        // rows draw 4.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // With no item offsets there is no gap, so the divider is drawn over the top of the
            // next row.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
