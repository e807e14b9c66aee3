package com.application.xeropan.tests.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One side of a pair in the pairing exercise: its text, and its order, which tells its partner
 * (an even order n pairs with n + 1).
 */
public class TestType1Item extends LinearLayout {

    public int order;

    private final TextView textView;

    public TestType1Item(Context context) {
        super(context);
        textView = new AppCompatTextView(context);
        addView(textView);
    }

    public TextView getTextView() {
        return textView;
    }

    public int getOrder() {
        return order;
    }
}
