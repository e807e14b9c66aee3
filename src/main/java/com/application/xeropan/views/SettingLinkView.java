package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A settings row that opens something. A rewarded row shows a coin until its task is done, then a
 * check mark. Its title comes from the android:text of the layout.
 */
@EViewGroup(R.layout.view_setting_link)
public class SettingLinkView extends LinearLayout {

    @ViewById
    LinearLayout root;

    @ViewById
    TextView title;

    @ViewById
    ImageView coin;

    @ViewById
    ImageView check;

    private CharSequence titleText;

    public SettingLinkView(Context context) {
        super(context);
    }

    public SettingLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText = SettingsHeaderView.readText(context, attrs);
    }

    public SettingLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * A plain link without reward.
     */
    public void bindLink(OnClickListener listener) {
        coin.setVisibility(View.GONE);
        check.setVisibility(View.GONE);
        root.setOnClickListener(listener);
    }

    /**
     * A rewarded link; completed shows the check mark instead of the coin.
     */
    public void bindLink(boolean completed, OnClickListener listener) {
        setCompleted(completed);
        root.setOnClickListener(listener);
    }

    public void changeCoinState() {
        setCompleted(true);
    }

    public void completeFacebookShare() {
        setCompleted(true);
    }

    public void deleteListener() {
        root.setOnClickListener(null);
        root.setClickable(false);
    }

    private void setCompleted(boolean completed) {
        coin.setVisibility(completed ? View.GONE : View.VISIBLE);
        check.setVisibility(completed ? View.VISIBLE : View.GONE);
    }
}
