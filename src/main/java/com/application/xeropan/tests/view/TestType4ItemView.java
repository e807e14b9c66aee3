/*
 * Holds a tile's word and how it is drawn; the constructor chosen decides the look, and init
 * applies it once the layout's title view is bound.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A word tile of the build-the-sentence exercise: a movable copy of another tile, a plain tile, or
 * the finished sentence in a result colour.
 */
@EViewGroup(R.layout.view_test_type_4_item)
public class TestType4ItemView extends LinearLayout {

    @ViewById
    TextView title;

    private final String titleText;
    /**
     * 0 means no result colour, and init then uses the border drawable.
     */
    private int colorRes = 0;
    private boolean animated = false;

    /**
     * Copies only the source's word and not its colour, so the copy gets the plain border look;
     * the listener lets it receive touches.
     */
    public TestType4ItemView(Context context, TestType4ItemView source, OnTouchListener onTouchListener) {
        super(context);
        titleText = source.getTitle();
        setOnTouchListener(onTouchListener);
    }

    public TestType4ItemView(Context context, String titleText) {
        super(context);
        this.titleText = titleText;
    }

    public TestType4ItemView(Context context, String titleText, int colorRes) {
        super(context);
        this.titleText = titleText;
        this.colorRes = colorRes;
    }

    @AfterViews
    void init() {
        title.setText(titleText);
        // A colour fills the tile and turns the word white; otherwise the bordered drawable is
        // used.
        if (colorRes != 0) {
            setBackgroundColor(getResources().getColor(colorRes));
            title.setTextColor(getResources().getColor(R.color.white));
        } else {
            setBackgroundResource(R.drawable.test_border);
        }
    }

    public String getTitle() {
        return titleText;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setIsAnimated(boolean animated) {
        this.animated = animated;
    }
}
