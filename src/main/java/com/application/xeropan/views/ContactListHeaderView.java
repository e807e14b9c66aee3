/*
 * Header of the contact list screen. It shows a reward description with coin icons, the user's
 * invitation code with a copy action, and a share button. It also shows either an invite-all panel
 * or a prompt to grant contact access. The view must sit in a ContactListActivity, which it casts
 * its context to for loading indicators, the permission request, sharing and sending contacts.
 * bind can arrive before the views are injected, so it stores its arguments and init replays them
 * once the views are ready. Confirming an invite-all dialog sends the contacts through the
 * activity and starts a timer that keeps re-showing a long toast; detaching the view cancels both.
 */
package com.application.xeropan.views;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.application.xeropan.ContactListActivity;
import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.InfoCloseController;
import com.application.xeropan.utils.MessageHelper;
import com.application.xeropan.utils.SimplePopupHelper;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_contact_list_header)
public class ContactListHeaderView extends LinearLayout {

    /**
     * Log tag for the toast timer's tick logging.
     */
    private String TAG = ContactListHeaderView.class.getSimpleName();

    @App CodeYardApplication app;

    @ViewById
    InviteAllView inviteAllView;

    @ViewById
    AutofitTextView description;
    @ViewById
    GetContactsView getContactsView;

    @ViewById
    AutofitTextView couponCode;

    private SimplePopupHelper simplePopupHelper;

    private CountDownTimer timer;

    private Toast toast;

    private static final int TOAST_THICK = 1000;

    private static final int ANIM_TIME = 600;
    /**
     * Toast timer settings in milliseconds: the countdown lasts TOAST_LENGTH, and ticks show the
     * toast only after TOAST_DELAY_TIME has passed.
     */
    private static final int TOAST_DELAY_TIME = 6000;
    private static final int TOAST_LENGTH = 20000;

    private int friendsCounter = 0;
    /**
     * Used both as format arguments of the description string and as the keywords whose positions
     * place the coin icons, so the two uses must match exactly.
     */
    private static final String PLUS_COIN = "+250 ";
    private static final String PLUS_COIN_FOR_NEW_USER = "+750 ";

    private Vibrator vibrator;

    private Handler handler;

    /**
     * The last bind arguments, kept so init can replay them; init replays only when
     * infoCloseController is non-null, so that field also records whether bind was called.
     */
    private boolean contactPermissionAllowed;
    private InfoCloseController infoCloseController;
    private boolean infoContainerIsHidden;
    private boolean isInvitedAllContacts;

    public ContactListHeaderView(Context context) {
        super(context);
    }

    public ContactListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by init after injection; until then bind only stores its arguments.
     */
    private boolean isAfterViews = false;

    @AfterViews
    void init(){
        simplePopupHelper = new SimplePopupHelper();
        // One toast instance is built here, reused by every timer tick and cancelled by
        // cancelTimer.
        toast = Toast.makeText(getContext(), getResources().getString(R.string.ContactListHeaderView_too_long_message), Toast.LENGTH_LONG);

        vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        setImageInsideText(PLUS_COIN, PLUS_COIN_FOR_NEW_USER, getResources().getString(R.string.ContactListActivity_free_xeropan_credit_details, PLUS_COIN, PLUS_COIN_FOR_NEW_USER));

        // Reads the invitation code from the application's user; the copy action later copies
        // whatever this label shows.
        couponCode.setText(app.getUser().getInvitationCode());

        // Tapping the get-contacts prompt asks the activity to request permission to read
        // contacts.
        getContactsView.bind(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getController().requestReadContactPermission();
            }
        });
        // Must be set before the replay below, otherwise bind would only store the values again.
        isAfterViews = true;

        if (infoCloseController!= null){
            bind(isInvitedAllContacts, infoCloseController , contactPermissionAllowed, infoContainerIsHidden);
        }

        handler = new Handler();

    }

    public void showToast(){
        if(timer!=null) timer.cancel();
        // Replaces any running timer so that only one countdown drives the toast. With 20000 ms in
        // total and 1000 ms ticks, a tick shows the toast once fewer than 14000 ms remain, so the
        // toast appears about 6 seconds in and is re-shown each second until onFinish cancels it.
        timer = new CountDownTimer(TOAST_LENGTH, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, millisUntilFinished + "");
                if(millisUntilFinished<(TOAST_LENGTH-TOAST_DELAY_TIME))toast.show();
            }

            public void onFinish() {
                toast.cancel();
            }
        };
        timer.start();
    }

    public void setImageInsideText(String keyWord, String keyWord2, String text){
        int startKeyWordIndex = text.indexOf(keyWord);
        int startKeyWordIndex2 = text.indexOf(keyWord2);
        SpannableString str = new SpannableString(text);
        Drawable coin = getResources().getDrawable(R.drawable.coin);
        int size = (int) getResources().getDimension(R.dimen.gap_small);
        // Both image spans share this drawable, which is sized as a square of the gap_small
        // dimension.
        coin.setBounds(0, 0, size, size);
        ImageSpan coinImage = new ImageSpan(coin, ImageSpan.ALIGN_BASELINE);
        ImageSpan coinImage2 = new ImageSpan(coin, ImageSpan.ALIGN_BASELINE);
        // The coin image replaces the single character right after the keyword, and the keyword
        // itself is tinted grey; a keyword "+250 " (length 5) found at index 10 puts the image
        // over [15, 16) and the color over [10, 15).
        str.setSpan(coinImage, startKeyWordIndex + keyWord.length(), startKeyWordIndex + keyWord.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.evaluationTextGrey1)), startKeyWordIndex, startKeyWordIndex + keyWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Errors from the second pair of spans are caught and ignored, so the description is still
        // set with whatever spans were applied.
        try {
            str.setSpan(coinImage2, startKeyWordIndex2 + keyWord2.length(), startKeyWordIndex2 + keyWord2.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.evaluationTextGrey1)), startKeyWordIndex2, startKeyWordIndex2 + keyWord2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }catch (IndexOutOfBoundsException e){}
        description.setText(str);
    }

    @Click(R.id.shareOnSocialMediaButton)
    public void shareOnSocialMedia(){
        // Records the share event and shows the activity's loading overlay. It then builds the
        // message from the invitation code, the invite link text and the user's name, and opens a
        // chooser; request code 221 sends the result to the activity's onActivityResult.
        AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.INVITE_SPECIAL_SHARE);
        getController().showXLoading(200, 0.5f);
        String subject = getResources().getString(R.string.inviteTextLinkPlain);
        String body = getResources().getString(R.string.inviteTextBodyPlainText, app.getUser().getInvitationCode(), subject, app.getUser().getName());
        Intent sharingIntent = MessageHelper.buildTextMessageIntent(body);
        getController().startActivityForResult(Intent.createChooser(sharingIntent, getResources().getString(R.string.inviteSendVia)), 221);
    }

    /**
     * Copies the code label's text, using the legacy text clipboard below Honeycomb and a
     * plain-text ClipData otherwise, then confirms with a 50 ms vibration and a short toast.
     */
    @Click(R.id.link2)
    public void copyToClipboard(){
        String copiedText = couponCode.getText().toString();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getController().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(copiedText);
        }else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getController().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", copiedText));
        }
        vibrator.vibrate(50);
        Toast.makeText(getContext(), getResources().getString(R.string.ContactListActivity_clipboard_text), Toast.LENGTH_SHORT).show();
    }

    /**
     * The context must be a ContactListActivity; any other context, including a wrapper around
     * one, makes this cast throw a ClassCastException.
     */
    protected ContactListActivity getController(){
        return (ContactListActivity) getContext();
    }

    /**
     * Always stores its arguments but updates the views only after init. The resulting visibility
     * has three cases. With permission granted and not everyone invited, the invite-all panel
     * shows and the prompt hides. With permission granted and everyone invited, both hide. Without
     * permission, only the prompt shows.
     */
    public void bind(boolean isInvitedAllContacts, InfoCloseController infoCloseController, boolean contactPermissionAllowed, boolean infoContainerIsHidden){
        this.contactPermissionAllowed = contactPermissionAllowed;
        this.infoCloseController =infoCloseController;
        this.infoContainerIsHidden = infoContainerIsHidden;
        this.isInvitedAllContacts = isInvitedAllContacts;
        if(isAfterViews){
            if(isInvitedAllContacts){
                inviteAllView.setVisibility(GONE);
            }else
                inviteAllView.setVisibility(VISIBLE);
            if (inviteAllView != null) {
                inviteAllView.setInfoCloseController(infoCloseController);
            }
            if (contactPermissionAllowed) {
                if(!isInvitedAllContacts) {
                    inviteAllView.setVisibility(VISIBLE);
                }
                getContactsView.setVisibility(GONE);
            }else {
                inviteAllView.setVisibility(GONE);
                getContactsView.setVisibility(VISIBLE);
            }
            // A click on invite-all records the friends count current at click time and opens a
            // first dialog. Confirming it sends the contacts. Its other button opens a second
            // dialog that has the same confirm path and a cancel button that only records an
            // event.
            inviteAllView.bind(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.INVITE_ALL_FRIEND, friendsCounter);
                    simplePopupHelper.showWordInfoDialogWithImage(getContext(), getResources().getString(R.string.InviteAllView_popup_title_first),
                            getResources().getString(R.string.InviteAllView_popup_text_first), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.INVITE_POPUP_OK);
                            getController().showXLoading();
                            showToast();
                            getController().sendContactsToServer(false, true);
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.INVITE_POPUP_OPEN);
                            simplePopupHelper.showWordInfoDialogWithImage(getContext(), getResources().getString(R.string.InviteAllView_popup_title_second),
                                    getResources().getString(R.string.InviteAllView_popup_text_second), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.INVITE_POPUP_OK);
                                    getController().showXLoading();
                                    showToast();
                                    getController().sendContactsToServer(false, true);
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.INVITE_POPUP_CANCEL);
                                }
                            });
                        }
                    });
                }
            }, infoContainerIsHidden);
        }
    }
    /**
     * Does nothing if the invite-all view has not been injected.
     */
    public void startPulse(){
        if(inviteAllView!=null){
            inviteAllView.pulse();
        }
    }

    /**
     * Returns this so calls can be chained; the count is read only when invite-all is clicked.
     */
    public ContactListHeaderView setFriendsCounter(int friendsCounter) {
        this.friendsCounter = friendsCounter;
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the toast timer so its ticks stop showing the toast after the header leaves the
        // window.
        cancelTimer();
    }

    /**
     * The timer or the toast may be null if init has not run or no timer was started, so each is
     * cancelled only when present.
     */
    public void cancelTimer(){
        if(timer!=null)
            timer.cancel();
        if(toast!=null)
            toast.cancel();

    }
}
