/*
 * A settings section label whose text comes from the layout's android:text or is set later with
 * setText.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A label of the settings screen. Its first text comes from the android:text of the layout.
 */
@EViewGroup(R.layout.view_settings_header)
public class SettingsHeaderView extends LinearLayout {

    @ViewById
    TextView headerText;

    private CharSequence initialText;

    public SettingsHeaderView(Context context) {
        super(context);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored until init, since headerText is injected only after the views are built.
        initialText = readText(context, attrs);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialText = readText(context, attrs);
    }

    /**
     * Shared with the other settings rows: reads the single android.R.attr.text attribute at index
     * 0 and returns null when the layout does not set it. The TypedArray is recycled before
     * returning because it is a pooled object.
     */
    static CharSequence readText(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        return text;
    }

    @AfterViews
    void init() {
        if (initialText != null) {
            headerText.setText(initialText);
        }
    }

    public void setText(String text) {
        headerText.setText(text);
    }
}
