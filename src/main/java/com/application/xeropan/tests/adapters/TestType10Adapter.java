/*
 * An ArrayAdapter whose strings only set how many cards there are. Every card shows the same
 * expression and is built fresh as an ExpressionDetailsView in getView. Each card built is
 * recorded at the front of a list that callers read through getExpressionViewList. clear empties
 * the items, clears each recorded card and then forgets them.
 */
package com.application.xeropan.tests.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.views.ExpressionDetailsView;

import java.util.ArrayList;
import java.util.List;

/**
 * The card of the does-the-picture-match exercise: the expression's picture and word as an
 * expression card. The cards made are kept for the exercise to measure and shake.
 */
public class TestType10Adapter extends ArrayAdapter<String> {

    private final ExpressionDTO expression;
    private final List<ExpressionDetailsView> expressionViewList = new ArrayList<>();

    public TestType10Adapter(Context context, int resource, List<String> expressions, ExpressionDTO expression, int pageId) {
        super(context, resource, expressions);
        this.expression = expression;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new card, even for a position already
        // shown.
        ExpressionDetailsView card = (ExpressionDetailsView) ExpressionDetailsView.buildForCard(getContext(), expression);
        card.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Inserting at index 0 keeps the most recently built card first, and repeated getView
        // calls for one position add it again.
        expressionViewList.add(0, card);
        return card;
    }

    public List<ExpressionDetailsView> getExpressionViewList() {
        return expressionViewList;
    }

    @Override
    public void clear() {
        super.clear();
        // Each recorded card is cleared before the list is emptied.
        for (ExpressionDetailsView view : expressionViewList) {
            view.clear();
        }
        expressionViewList.clear();
    }
}
