/*
 * Shows a single button asking for access to the contacts. The host supplies the click handler
 * through bind().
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
 * Asks for access to the contacts, so that friends can be found among them.
 */
@EViewGroup(R.layout.view_get_contacts)
public class GetContactsView extends LinearLayout {

    @ViewById
    TextView getContactsButton;

    public GetContactsView(Context context) {
        super(context);
    }

    public GetContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetContactsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is attached to the button only; the rest of the view does not react to taps.
     */
    public void bind(OnClickListener onClickListener) {
        getContactsButton.setOnClickListener(onClickListener);
    }
}
