/*
 * Watches touches on a RecyclerView without consuming them and reports them per row to one
 * OnItemClickListener: onItemTapped on finger down, onItemReleased on up or cancel, and
 * onItemClick when the GestureDetector sees a single tap. Each event goes to the child under the
 * touch point at that moment.
 */
package com.application.xeropan.presentation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps on a RecyclerView's rows: a press, its release, and a completed single tap.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemTapped(View view, int position);

        void onItemReleased(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report a tap's up event as
                // handled, and that is what triggers onItemClick.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Touches over empty space, or with no listener set, report nothing; position can be
        // NO_POSITION (-1) for a child that is leaving the adapter.
        if (childView != null && listener != null) {
            int position = view.getChildAdapterPosition(childView);
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onItemTapped(childView, position);
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onItemReleased(childView, position);
            }
            if (gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, position);
            }
        }
        // Always false, so the RecyclerView keeps its own scrolling and clicks, and this
        // listener's onTouchEvent is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
