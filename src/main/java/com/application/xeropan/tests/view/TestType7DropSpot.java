package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A place for a letter tile in the spelling exercise; booked while it holds, or is about to hold, a tile.
 */
public class TestType7DropSpot extends LinearLayout {

    private boolean booked = false;

    public TestType7DropSpot(Context context) {
        super(context);
    }

    public TestType7DropSpot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
    }
}
