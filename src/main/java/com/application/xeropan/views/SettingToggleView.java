/*
 * A settings row with a title and a switch. The title is read from the layout's android:text
 * before the row's views exist and applied once they are injected. bindToggle sets the switch
 * state and its listener.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A settings row with a switch. Its title comes from the android:text of the layout.
 */
@EViewGroup(R.layout.view_setting_toggle)
public class SettingToggleView extends LinearLayout {

    @ViewById
    TextView title;

    @ViewById
    CompoundButton toggle;

    private CharSequence titleText;

    public SettingToggleView(Context context) {
        super(context);
    }

    public SettingToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read in the constructor because the child views are not injected yet; the one-argument
        // constructor has no attributes, so that row's title stays as its inner layout sets it.
        titleText = SettingsHeaderView.readText(context, attrs);
    }

    public SettingToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleText = SettingsHeaderView.readText(context, attrs);
    }

    @AfterViews
    void init() {
        if (titleText != null) {
            title.setText(titleText);
        }
    }

    /**
     * Sets the switch without telling the listener, then reports the user's changes to it.
     */
    public void bindToggle(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // The listener is removed first so that setChecked does not call back for this change made
        // in code; only later user toggles reach the new listener.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(listener);
    }
}
