package com.application.xeropan.tests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.tests.TestOptionsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The card stack of the true/false exercise: one card per statement. The cards made so far stay
 * in views, so the exercise can shake them.
 */
public class TestType3Adapter extends ArrayAdapter<TestOptionsDTO> {

    public List<View> views = new ArrayList<>();

    public TestType3Adapter(Context context) {
        super(context, R.layout.view_test_type_3_card);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View card = LayoutInflater.from(getContext()).inflate(R.layout.view_test_type_3_card, parent, false);
        ((TextView) card.findViewById(R.id.cardText)).setText(getItem(position).getText());
        views.add(card);
        return card;
    }

    public void clearSavedViews() {
        views.clear();
    }
}
