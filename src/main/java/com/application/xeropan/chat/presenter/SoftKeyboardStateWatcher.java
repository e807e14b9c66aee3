/*
 * Registers itself on the root view's tree observer as soon as it is built. On each global layout,
 * it compares the root view's height with the bottom of the visible window frame. Listeners hear
 * only changes of state, never repeats, because the flag records the last state reported.
 */
package com.application.xeropan.chat.presenter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes, from how much of the window the watched view can
 * still show: more than a quarter of the screen hidden means the keyboard is open.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    /**
     * Starts as closed, so if the keyboard is already open, the first layout reports it as opened.
     */
    private boolean isSoftKeyboardOpened = false;

    public SoftKeyboardStateWatcher(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = activityRootView.getRootView().getHeight();
        // This is the height hidden below the visible frame, keyboard included. Example: a root
        // 2000 px tall with a visible bottom of 1200 gives 800. That exceeds 500, a quarter of the
        // screen, so the keyboard counts as open and listeners receive 800.
        int heightDiff = screenHeight - visible.bottom;
        if (!isSoftKeyboardOpened && heightDiff > screenHeight / 4) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff < screenHeight / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
