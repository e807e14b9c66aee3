/*
 * Shows a full-width button with an icon on its left and a label. bind() sets the icon and label
 * and attaches the click handler.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A wide button with an icon on its left and a label.
 */
@EViewGroup(R.layout.view_invite_friend_button)
public class InviteFriendButtonView extends LinearLayout {

    @ViewById
    LinearLayout root;

    @ViewById
    ImageView leftIcon;

    @ViewById
    TextView text;

    public InviteFriendButtonView(Context context) {
        super(context);
    }

    public InviteFriendButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteFriendButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(Drawable icon, String title, ButtonLeftIconType iconType, OnClickListener onClickListener) {
        leftIcon.setImageDrawable(icon);
        text.setText(title);
        // The listener goes on the root layout, so a tap anywhere on the button, icon or label,
        // triggers it.
        root.setOnClickListener(onClickListener);
    }

    public enum ButtonLeftIconType {
        ADD_FRIEND
    }
}
