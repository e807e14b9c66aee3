/*
 * Shows one category tile of the word learner grid and keeps the bound category for click
 * handling. bind() fills in the name and a learned-versus-total count, loads the icon and decides
 * from the payment status whether to show the lock with its price. pulseIcon() plays a one-time
 * pulse on the icon to draw attention to the tile.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One category of the word learner's grid: its icon, name and word count, with a lock and price
 * while it is not bought.
 */
@EViewGroup(R.layout.view_expression_category_list_item)
public class ExpressionCategoryListItemView extends LinearLayout {

    @ViewById
    ImageView icon;

    @ViewById
    TextView name;

    @ViewById
    TextView counter;

    @ViewById
    LinearLayout lockContainer;

    @ViewById
    TextView price;

    /**
     * The category last passed to bind(); returned by getModel() so click handlers know which tile
     * was tapped.
     */
    private ExpressionCategoryDTO model;

    public ExpressionCategoryListItemView(Context context) {
        super(context);
    }

    public ExpressionCategoryListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionCategoryListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ExpressionCategoryDTO model) {
        this.model = model;
        name.setText(model.getName());
        // Learned words are active plus passive; for example, 3 active and 2 passive out of 20
        // formats the string with 5 and 20.
        counter.setText(getResources().getString(R.string.ExpressionCategoryListItemView_counter,
                model.getActiveCount() + model.getPassiveCount(), model.getAllExpressionsCount()));
        if (model.getIcon() != null) {
            UiUtils.displayImage(model.getIcon(), icon);
        } else {
            UiUtils.displayImage(null, icon);
        }
        // equals() is called on the constant, so a null payment status does not throw; it shows
        // the lock like any status other than AVAILABLE.
        if (PaymentStatus.AVAILABLE.equals(model.getPaymentStatus())) {
            lockContainer.setVisibility(View.GONE);
        } else {
            // Without pricing the price text is left empty, but the lock is still shown.
            price.setText(model.getPricing() != null ? String.valueOf(model.getPricing().getPrice()) : "");
            lockContainer.setVisibility(View.VISIBLE);
        }
    }

    public ExpressionCategoryDTO getModel() {
        return model;
    }

    /**
     * Plays the pulse animation once on the icon only, so the rest of the tile does not move.
     */
    public void pulseIcon() {
        icon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse_once));
    }
}
