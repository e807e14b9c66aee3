package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * "Buy all" bar: its price in coins (hidden while the price is 0, i.e. not known yet) and the
 * discount text. The host sets the click listener on the view itself.
 */
@EViewGroup(R.layout.view_buy_button)
public class BuyButtonView extends LinearLayout {

    @ViewById
    LinearLayout priceContainer;

    @ViewById
    TextView price;

    @ViewById
    TextView discount;

    public BuyButtonView(Context context) {
        super(context);
    }

    public BuyButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(int price, String discount) {
        if (price > 0) {
            this.price.setText(String.valueOf(price));
            priceContainer.setVisibility(View.VISIBLE);
        } else {
            priceContainer.setVisibility(View.GONE);
        }
        this.discount.setText(discount);
    }

    public void disableButton() {
        setEnabled(false);
        setAlpha(0.5f);
    }

    public void enableButton() {
        setEnabled(true);
        setAlpha(1f);
    }
}
