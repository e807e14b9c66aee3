/*
 * Shows one cross-referenced lesson row and keeps the model it was bound with, so the host can
 * read it back later.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One link from a lesson to another one: its name, and its price in coins while it is locked or an
 * arrow once it is open.
 */
@EViewGroup(R.layout.view_lesson_cross_reference_item)
public class LessonCrossReferenceItemView extends LinearLayout {

    @ViewById
    TextView name;

    @ViewById
    LinearLayout priceContainer;

    @ViewById
    TextView price;

    @ViewById
    ImageView arrow;

    private CrossReferenceItemVM model;

    public LessonCrossReferenceItemView(Context context) {
        super(context);
    }

    public LessonCrossReferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LessonCrossReferenceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An available lesson, or one without pricing, shows the arrow; only an unavailable lesson
     * that has pricing shows its price. Both views are switched together, so after bind exactly
     * one of them is visible.
     */
    public void bind(CrossReferenceItemVM model) {
        this.model = model;
        name.setText(model.getName());
        if (model.isAvailable() || model.getPricing() == null) {
            priceContainer.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
        } else {
            price.setText(String.valueOf(model.getPricing().getPrice()));
            priceContainer.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the model from the last bind, or null if bind has not been called.
     */
    public CrossReferenceItemVM getModel() {
        return model;
    }
}
