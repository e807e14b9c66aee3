/*
 * Fills one shop row from a ShopItemDTO and keeps that item, so click handlers can read it back
 * through getModel.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ShopItemDTO;

import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One row of the shop: the item's name (a coin package by its coins), its bonus and its store
 * price. A disabled item is dimmed.
 */
@EViewGroup(R.layout.view_shop_list_item)
public class ShopListItemView extends LinearLayout {

    @ViewById
    LinearLayout root;

    @ViewById
    TextView name;

    @ViewById
    TextView bonus;

    @ViewById
    TextView price;

    private ShopItemDTO model;

    public ShopListItemView(Context context) {
        super(context);
    }

    public ShopListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ShopItemDTO model) {
        this.model = model;
        if (model.isTranslatable()) {
            // Translatable items take a fixed string: the ad-free text for AD_FREE and the
            // free-coins text for any other id. All other items show their coin amount in the
            // coins format.
            name.setText(model.getId() == ShopItemDTO.ShopItem.AD_FREE ? R.string.ShopListItemView_ad_free : R.string.ShopListItemView_free_xc);
        } else {
            name.setText(getResources().getString(R.string.ShopListItemView_coins, model.getVirtualCash()));
        }
        // The bonus line appears only for a bonus above 0.
        if (model.getBonusVirtualCash() > 0) {
            bonus.setText(getResources().getString(R.string.ShopListItemView_bonus, model.getBonusVirtualCash()));
            bonus.setVisibility(View.VISIBLE);
        } else {
            bonus.setVisibility(View.GONE);
        }
        if (model.getPrice() > 0) {
            // Locale.US keeps a dot as the decimal separator; for example 4.5 with currency EUR
            // gives "4.50 EUR". A price of 0 or less shows the free text instead.
            price.setText(String.format(Locale.US, "%.2f %s", model.getPrice(), model.getCurrency()));
        } else {
            price.setText(R.string.ShopListItemView_free);
        }
        // Disabled items are only dimmed to half opacity; the click listener set through
        // setClickListener stays attached.
        root.setAlpha(model.isDisabled() ? 0.5f : 1f);
    }

    public ShopItemDTO getModel() {
        return model;
    }

    public void setClickListener(OnClickListener clickListener) {
        root.setOnClickListener(clickListener);
    }
}
