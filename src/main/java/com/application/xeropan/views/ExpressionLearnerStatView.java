/*
 * Shows three stat items for the level, active and passive expression counts, each styled by its
 * own mode and labelled from string resources. setup fills all three at once, and
 * hideGreyBackground switches the root to a white background.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_expression_learner_stat)
public class ExpressionLearnerStatView extends LinearLayout {

    @ViewById
    ExpressionLearnerStatItemView levelItem;
    @ViewById
    ExpressionLearnerStatItemView activeItem;
    @ViewById
    ExpressionLearnerStatItemView passiveItem;
    @ViewById
    LinearLayout root;


    public ExpressionLearnerStatView(Context context) {
        super(context);
    }

    public ExpressionLearnerStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionLearnerStatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty hook called once the child views are bound.
     */
    @AfterViews
    void init() {

    }

    /**
     * Pairs each count with a color: level is blue, active is green and passive is red. Each item
     * runs its own setup on the UI thread.
     */
    public void setup(int levelCount, int activeCount, int passiveCount) {
        levelItem.setup(ExpressionLearnerStatItemView.Mode.BLUE, getResources().getString(R.string.expressionLearnerLevel), levelCount);
        activeItem.setup(ExpressionLearnerStatItemView.Mode.GREEN, getResources().getString(R.string.expressionLearnerActive), activeCount);
        passiveItem.setup(ExpressionLearnerStatItemView.Mode.RED, getResources().getString(R.string.expressionLearnerPassive), passiveCount);
    }

    /**
     * Replaces the root's background with plain white.
     */
    public void hideGreyBackground() {
        root.setBackgroundColor(getResources().getColor(R.color.white));
    }

}
