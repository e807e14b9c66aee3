/*
 * Shows the "invite all" button of the contact list with a closable info box above the list.
 * bind() wires the button and shows or hides the info box. While the box is shown, the optional
 * InfoCloseController is told to stop the list scrolling, and closing the box tells it to allow
 * scrolling again. isInfoShown makes sure each open and each close reaches the controller only
 * once.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.presentation.InfoCloseController;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * "Invite all" button of the contact list, with an info box about the reward. While the info box
 * is open the list below does not scroll; closing it lets the list scroll again.
 */
@EViewGroup(R.layout.view_invite_all)
public class InviteAllView extends LinearLayout {

    @ViewById
    TextView inviteAllButton;

    @ViewById
    LinearLayout infoContainer;

    /**
     * Optional; if it is null, the info box still opens and closes but scrolling is left alone.
     */
    private InfoCloseController infoCloseController;
    /**
     * Tracks whether the box is open, so repeated binds or closes do not send duplicate disable or
     * enable calls.
     */
    private boolean isInfoShown = false;

    public InviteAllView(Context context) {
        super(context);
    }

    public InviteAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(OnClickListener inviteAllListener, boolean infoContainerIsHidden) {
        inviteAllButton.setOnClickListener(inviteAllListener);
        if (infoContainerIsHidden) {
            infoContainer.setVisibility(View.GONE);
        } else {
            infoContainer.setVisibility(View.VISIBLE);
            // The controller must be set before the first bind that shows the box; otherwise that
            // bind marks the box as shown without disabling scroll.
            if (!isInfoShown && infoCloseController != null) {
                infoCloseController.disableRecyclerViewScroll();
            }
            isInfoShown = true;
        }
    }

    public void setInfoCloseController(InfoCloseController infoCloseController) {
        this.infoCloseController = infoCloseController;
    }

    @Click(R.id.closeInfo)
    void closeInfo() {
        infoContainer.setVisibility(View.GONE);
        // Scroll is re-enabled only if the box was open; a second close, or a close of a box never
        // shown, just hides it.
        if (isInfoShown && infoCloseController != null) {
            infoCloseController.enableRecyclerViewScroll();
        }
        isInfoShown = false;
    }

    /**
     * Plays a one-time pulse on the button to draw attention to it.
     */
    public void pulse() {
        inviteAllButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse_once));
    }
}
