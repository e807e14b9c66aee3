/*
 * Shows the coin drawable, with no other behaviour.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.application.xeropan.R;

/**
 * The gift coin shown on the island screens.
 */
public class GiftCoinView extends ImageView {

    public GiftCoinView(Context context) {
        super(context);
        init();
    }

    public GiftCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftCoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this after super(), so the coin replaces any image set in XML.
     */
    private void init() {
        setImageResource(R.drawable.coin);
    }
}
