package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A place for items in the pairing exercise; booked while it holds, or is about to hold, an item.
 */
public class TestType1DropSpot extends LinearLayout {

    private boolean booked = false;

    public TestType1DropSpot(Context context) {
        super(context);
    }

    public TestType1DropSpot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
    }
}
