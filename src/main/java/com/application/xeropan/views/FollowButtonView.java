/*
 * Shows one button whose label and background come from a FollowButtonState. changeState() applies
 * a state, and setListener() attaches the host's click handler to the inner button. Only the
 * INVITED state disables the button.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Follow / unfollow / invite button of a student partner row. An invited contact's button no
 * longer takes clicks.
 */
@EViewGroup(R.layout.view_follow_button)
public class FollowButtonView extends LinearLayout {

    @ViewById
    TextView button;

    public FollowButtonView(Context context) {
        super(context);
    }

    public FollowButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Text, background and enabled state are all set on every call, so switching back from INVITED
     * makes the button clickable again.
     */
    public void changeState(FollowButtonState state) {
        button.setText(state.getTextId());
        button.setBackgroundResource(state.getBackgroundId());
        button.setEnabled(state != FollowButtonState.INVITED);
    }

    /**
     * The listener goes on the inner button, not on this layout, so it fires only for taps on the
     * button.
     */
    public void setListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Each state pairs a label string with a background drawable; UNFOLLOW and INVITED share the
     * grey background.
     */
    public enum FollowButtonState {
        FOLLOW(R.string.FollowButtonView_follow, R.drawable.button_green),
        UNFOLLOW(R.string.FollowButtonView_unfollow, R.drawable.button_grey),
        INVITE(R.string.FollowButtonView_invite, R.drawable.button_blue),
        INVITED(R.string.FollowButtonView_invited, R.drawable.button_grey);

        private final int textId;
        private final int backgroundId;

        FollowButtonState(int textId, int backgroundId) {
            this.textId = textId;
            this.backgroundId = backgroundId;
        }

        public int getTextId() {
            return textId;
        }

        public int getBackgroundId() {
            return backgroundId;
        }
    }
}
