/* Stand-in for Flipboard's bottomsheet library (not served here): OnSheetDismissedListener. */
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
