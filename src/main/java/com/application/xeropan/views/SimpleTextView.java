/*
 * Shows one HTML-formatted message in a bubble and routes its two buttons to the controllers
 * passed to bind. OK asks the motivational controller for the next bubble and, when there is a
 * notification, takes the message type from it. Close goes to the back-press controller. Both
 * handlers return early while their controller is null, so bind must run first.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.presentation.BubbleBackPressController;
import com.application.xeropan.presentation.CeoMessageType;
import com.application.xeropan.presentation.MotivationalController;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A message in the motivational bubble, with an OK button and a close button. OK asks for the next
 * bubble: for a message from the CEO (a notification) the kind of message decides what follows,
 * and the button stays disabled until the host enables it again.
 */
@EViewGroup(R.layout.view_simple_text)
public class SimpleTextView extends LinearLayout {

    @ViewById
    LinearLayout innerContent;

    @ViewById
    TextView text;

    @ViewById
    TextView okButton;

    private MotivationalController motivationalController;
    private BubbleBackPressController backPressController;
    private NotificationDTO notificationDTO;

    public SimpleTextView(Context context) {
        super(context);
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Re-enables OK on every bind, so a button disabled by an earlier notification works again for
     * the new message. A null message shows empty text, and the notification's own OK text
     * replaces the default label when present.
     */
    public void bind(String message, MotivationalController motivationalController, BubbleBackPressController backPressController, NotificationDTO notificationDTO) {
        this.motivationalController = motivationalController;
        this.backPressController = backPressController;
        this.notificationDTO = notificationDTO;
        text.setText(message != null ? Html.fromHtml(message) : "");
        if (notificationDTO != null && notificationDTO.getOkText() != null) {
            okButton.setText(notificationDTO.getOkText());
        } else {
            okButton.setText(R.string.SimpleTextView_ok);
        }
        okButton.setEnabled(true);
    }

    @Click(R.id.okButton)
    void okClicked() {
        // Nothing happens until bind has supplied a controller.
        if (motivationalController == null) {
            return;
        }
        if (notificationDTO != null) {
            // Disabled before asking for the next bubble so repeated taps can't request it twice;
            // it stays disabled until bind or enableOkButton runs.
            okButton.setEnabled(false);
            motivationalController.showNextBubble(getCeoMessageType(notificationDTO));
        } else {
            motivationalController.showNextBubble(CeoMessageType.SIMPLE_MESSAGE);
        }
    }

    @Click(R.id.closeButton)
    void closeClicked() {
        if (backPressController != null) {
            backPressController.backPressed();
        }
    }

    private static CeoMessageType getCeoMessageType(NotificationDTO notificationDTO) {
        // A notification with no type, like any type not listed, counts as a simple message.
        // FREE_COINS and NEW_DISCOUNTS map to the store message, INVITE_FRIEND to the invite
        // message, and RATE_APPLICATION to the rate message.
        if (notificationDTO.getType() == null) {
            return CeoMessageType.SIMPLE_MESSAGE;
        }
        switch (notificationDTO.getType()) {
            case NEW_DISCOUNTS:
            case FREE_COINS:
                return CeoMessageType.STORE_MESSAGE;
            case INVITE_FRIEND:
                return CeoMessageType.INVITE_MESSAGE;
            case RATE_APPLICATION:
                return CeoMessageType.RATE_MESSAGE;
            default:
                return CeoMessageType.SIMPLE_MESSAGE;
        }
    }

    /**
     * Returns the inner content's height from its last measure pass; it is 0 before that content
     * has been measured.
     */
    public int getInnerContentMeasuredHight() {
        return innerContent.getMeasuredHeight();
    }

    public void enableOkButton() {
        okButton.setEnabled(true);
    }
}
