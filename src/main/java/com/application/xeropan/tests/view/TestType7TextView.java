/*
 * A centred, light-grey letter on a bordered background that clearBackground can drop.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

import com.application.xeropan.R;

/**
 * A letter tile of the spelling exercise.
 */
public class TestType7TextView extends AppCompatTextView {

    public TestType7TextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.xeropanLightGrey));
        setBackgroundResource(R.drawable.test_border);
    }

    /**
     * Removes the border drawable entirely, leaving the letter on whatever is behind it.
     */
    public void clearBackground() {
        setBackground(null);
    }
}
