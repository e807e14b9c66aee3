/*
 * Paired calls for a host to turn its RecyclerView's scrolling off and back on.
 */
package com.application.xeropan.presentation;

public interface InfoCloseController {
    void disableRecyclerViewScroll();

    void enableRecyclerViewScroll();
}
