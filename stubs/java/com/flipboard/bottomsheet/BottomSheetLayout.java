/* Stand-in for Flipboard's bottomsheet library (not served here): a layout that shows one sheet
 * view at its bottom over its content, dismisses it, and tells its listeners once the sheet is
 * gone (on the next pass of the main thread, where the library ends its slide-out animation). */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetLayout extends FrameLayout {
    private final List<OnSheetDismissedListener> listeners = new ArrayList<>();
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View view) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        sheetView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        sheetView = null;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnSheetDismissedListener listener : new ArrayList<>(listeners)) {
                    listener.onDismissed(BottomSheetLayout.this);
                }
            }
        });
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public View getSheetView() {
        return sheetView;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        listeners.add(listener);
    }

    public void removeOnSheetDismissedListener(OnSheetDismissedListener listener) {
        listeners.remove(listener);
    }
}
