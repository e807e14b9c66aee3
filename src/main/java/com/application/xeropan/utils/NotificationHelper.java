/*
 * Shows queued notifications one at a time on the current activity. A type whose isDialog is true
 * gets a modal AlertDialog, and any other type gets a bar at the top that closes itself after ten
 * seconds. The isShowing flag decides whether a new message is displayed or queued. When a message
 * closes by cancel, timeout or its default OK action, showAnotherMessage polls the queue again a
 * second later, and the same context and push filter are used for that poll. The singleton bean
 * shares context, the current notification, isShowing and buttonClicked across activities.
 * stopNotifications drops the context, so later polls are only logged.
 */
package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.ShopFreeItemsActivity_;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.views.AutoResizeTextView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.crashlytics.android.Crashlytics;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class NotificationHelper {

    /**
     * FIFO queue of pending messages. It is cast to LinkedList so code can peek at index 0 and
     * insert at the head.
     */
    private Queue<NotificationDTO> notifications = new LinkedList<NotificationDTO>();

    /**
     * The message on screen now. okCallback picks its navigation target from this message's type.
     */
    NotificationDTO notification;

    @App
    public CodeYardApplication app;

    @Bean
    public WebServerService webServerService;

    /**
     * Set when the user taps the cancel button or the bar. The cancel that closeDialogs then fires reaches
     * closeCallback, which only clears the flag and does not schedule another message.
     */
    private boolean buttonClicked = false;

    AlertDialog infoDialog;

    /**
     * True from the moment a message is displayed until closeDialogs or a cancel resets it. While
     * it is set, new queue-bound messages wait instead of opening.
     */
    private boolean isShowing = false;

    /**
     * The filter from the last queue poll. showAnotherMessage reuses it, so a push-only sequence
     * stays push-only.
     */
    private boolean isOnlyPushes = false;

    Dialog infoBarDialog;

    private TimerTask closeTask;

    /**
     * A new Timer is made for each info bar, and the previous one is cancelled first. This stops
     * an older close task from shutting a newer bar.
     */
    private Timer infoBarTimer;

    Context context;

    /**
     * Application contexts are rejected and only logged, since every message needs an activity to
     * attach its window to. In push-only mode, the head is taken only if it is a push. A non-push
     * head leaves the queue untouched and shows nothing, so it blocks every push behind it.
     */
    @UiThread
    public void showMessage(Context context, boolean onlyPushes) {
        if (context != null && !(context instanceof Application)) {
            this.context = context;
            isOnlyPushes = onlyPushes;
            if (isOnlyPushes) {
                // For example, with the queue [push A, non-push B], A is taken. The later re-poll
                // sees B at the head, so it gets null and stops.
                if (notifications.size() > 0 && ((LinkedList<NotificationDTO>) notifications).get(0).isPush()) {
                    notification = notifications.poll();
                } else {
                    notification = null;
                }
            } else {
                notification = notifications.poll();
            }
            if (notification != null) {
                if (isShowing) {
                    // A message polled while another is visible goes back at the tail, not the
                    // head. Polling while busy therefore rotates the queue order.
                    notifications.add(notification);
                } else {
                    isShowing = true;
                    if (notification.getType().isDialog()) {
                        showInfoDialog(notification, null, null);
                    } else {
                        showInfoBar(notification);
                    }
                }
            }
        } else {
            Crashlytics.log(Log.ERROR, "Xeropan", "showMessage with Application context error");
        }
    }

    /**
     * A message arriving while another is visible is dropped, not queued. Otherwise closeDialogs
     * first cancels any dialog still on screen whose flag was already cleared.
     */
    @UiThread
    public void showMessageOnce(Context context, NotificationDTO notification, View.OnClickListener callback, View.OnClickListener cancelCallback) {
        if (context!=null && !(context instanceof Application)) {
            this.context = context;
            if (!isShowing) {
                closeDialogs();
                this.notification = notification;
                isShowing = true;
                if (notification.getType().isDialog()) {
                    showInfoDialog(notification, callback, cancelCallback);
                } else {
                    showInfoBar(notification);
                }
            }

        } else {
            Crashlytics.log(Log.ERROR, "Xeropan", "showMessageOnce notification with Application context error: "+notification.getType());
        }
    }

    /**
     * Callbacks only apply if the message opens now. A queued message keeps only its DTO, so when
     * it is polled later it shows with null callbacks and gets the default OK and cancel handling.
     */
    @UiThread
    public void showMessage(Context context, NotificationDTO notification, View.OnClickListener callback, View.OnClickListener cancelCallback) {
        if (context!=null && !(context instanceof Application)) {
            this.context = context;
            if (isShowing) {
                notifications.add(notification);
            } else {
                this.notification = notification;
                isShowing = true;
                if (notification.getType().isDialog()) {
                    showInfoDialog(notification, callback, cancelCallback);
                } else {
                    showInfoBar(notification);
                }
            }
        } else {
            Crashlytics.log(Log.ERROR, "Xeropan", "showMessage notification plus callbacks with Application context error: "+notification.getType());
        }
    }

    /**
     * This preempts whatever is shown. closeDialogs resets isShowing, so the check below always
     * passes and this message is always displayed.
     */
    @UiThread
    public void showMessage(Context context, NotificationDTO notification) {
        if (context!=null && !(context instanceof Application)) {
            this.context = context;
            this.notification = notification;
            closeDialogs();
            if (!isShowing) {
                isShowing = true;
                if (notification.getType().isDialog()) {
                    // A non-null but empty cancel listener sends the cancel button and back-cancel
                    // down the closeDialogs-only branch. No showAnotherMessage runs after this
                    // dialog, so the queue is not advanced.
                    showInfoDialog(notification, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    showInfoBar(notification);
                }
            }
        } else {
            Crashlytics.log(Log.ERROR, "Xeropan", "showMessage notification with Application context error: "+notification.getType());
        }

    }

    /**
     * Inserts at the head, so the next queue poll returns this message before anything already
     * waiting.
     */
    public void addMessageToFistPlace(NotificationDTO notification) {
        ((LinkedList<NotificationDTO>) notifications).add(0, notification);
    }

    /**
     * The width is 70% of the screen, for example 756 px on a 1080 px screen. The icon is looked
     * up by resource name and its container is hidden when there is no icon. The cancel button is
     * hidden when there is no cancel text.
     */
    public AlertDialog showInfoDialog(final NotificationDTO message, final View.OnClickListener okCallback, final View.OnClickListener cancelCallback) {
        final int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_info, null);
        infoDialog = new AlertDialog.Builder(context).create();
        infoDialog.getWindow().setWindowAnimations(R.style.alertDialogAnim);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView icon = (ImageView) dialogView.findViewById(R.id.icon);
        LinearLayout iconContainer = (LinearLayout) dialogView.findViewById(R.id.iconContainer);
        TextView messageText = (TextView) dialogView.findViewById(R.id.message);
        final TextView okText = (TextView) dialogView.findViewById(R.id.okText);
        final TextView cancelText = (TextView) dialogView.findViewById(R.id.cancelText);
        if (message.getIcon() != null) {
            icon.setImageResource(UiUtils.getDrawableResName(context, message.getIcon()));
        } else {
            iconContainer.setVisibility(View.GONE);
        }
        messageText.setText(Html.fromHtml(message.getMessage()));
        okText.setText(message.getOkText());
        if (message.getCancelText() != null) {
            cancelText.setText(message.getCancelText());
        } else {
            cancelText.setVisibility(View.GONE);
        }
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickHandleAndDisableCancelCallback(okCallback, okText);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cancel callback, buttonClicked is set first. The cancel that
                // closeDialogs then fires reaches closeCallback, which only clears the flag, and
                // cancelCallback itself schedules the next message.
                if (cancelCallback == null) {
                    buttonClicked = true;
                    cancelCallback();
                } else {
                    closeDialogs();
                    cancelCallback.onClick(cancelText);
                }
            }
        });
        // This runs for back-press or touch-outside cancels, and also for the cancel that
        // closeDialogs issues.
        infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelCallback == null) {
                    closeCallback();
                } else {
                    closeDialogs();
                    cancelCallback.onClick(null);
                }
            }
        });
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = infoDialog.getWindow().getAttributes();
        try {
            // show runs the AlertDialog's own content setup, so the custom view is set afterwards
            // to replace it. setLayout then applies the 70% width.
            infoDialog.show();
            infoDialog.setContentView(dialogView);
            infoDialog.getWindow().setLayout(width, params.height);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            // If the activity's window is gone, isShowing is reset so later messages are not held
            // back forever.
            isShowing = false;
        }
        return infoDialog;
    }

    /**
     * Each view the switcher makes is a centred white auto-resizing text. Its size is kept between
     * the medium and micro dimensions. The in and out animations play when the level number
     * changes.
     */
    private void setupTextSwitcher(TextSwitcher levelCounter) {
        levelCounter.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AutoResizeTextView t = new AutoResizeTextView(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                t.setMaxTextSize(context.getResources().getDimension(R.dimen.text_medium));
                t.setMinTextSize(context.getResources().getDimension(R.dimen.text_micro));
                t.setTextColor(context.getResources().getColor(R.color.white));
                t.setLayoutParams(params);
                t.resizeText();
                t.setGravity(Gravity.CENTER);
                return t;
            }
        });

        levelCounter.setInAnimation(context, R.anim.level_up_image_swither_in);
        levelCounter.setOutAnimation(context, R.anim.level_up_image_swither_out);

    }

    /**
     * The bar is 95% of the screen width. For LEVEL_UP, a counter first shows the previous level
     * and then switches to the achieved one; for example, achieved level 5 shows 4, then 5 a
     * second later.
     */
    public Dialog showInfoBar(NotificationDTO message) {
        final int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.95);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_info_bar, null);
        infoBarDialog = new Dialog(context, R.style.NotificationDialog);
        infoBarDialog.getWindow().setWindowAnimations(R.style.infoBarAnim);
        final ImageView icon = (ImageView) dialogView.findViewById(R.id.icon);
        TextView text = (TextView) dialogView.findViewById(R.id.message);
        TextView title = (TextView) dialogView.findViewById(R.id.title);


        final TextSwitcher levelCounter = (TextSwitcher) dialogView.findViewById(R.id.levelCounter);
        final FrameLayout levelCounterContainer = (FrameLayout) dialogView.findViewById(R.id.levelCounterContainer);

        if (message.getType().equals(NotificationType.LEVEL_UP)) {
            final int levelFrom = message.getAchievedLevel() - 1;
            final int levelTo = message.getAchievedLevel();

            setupTextSwitcher(levelCounter);
            levelCounter.setText(String.valueOf(levelFrom));
            levelCounter.setVisibility(View.VISIBLE);
            levelCounterContainer.setVisibility(View.VISIBLE);
            final Animation levelCounterAnimation = AnimationUtils.loadAnimation(context, R.anim.level_up_indicator_pulse);

            // The Handler binds to the calling thread's looper, which is the main thread when
            // reached through the @UiThread show methods.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    levelCounterContainer.startAnimation(levelCounterAnimation);
                    levelCounter.setText(String.valueOf(levelTo));
                }
            }, 1000);
        } else {
            levelCounter.setVisibility(View.GONE);
            levelCounterContainer.setVisibility(View.GONE);
        }

        // The icon source has a fixed priority. A profile image URL is loaded without blocking and
        // drawn as a circle when it arrives; otherwise a named drawable is used; otherwise the
        // icon is hidden.
        if (message.getProfUrl() != null) {
            ImageLoader.getInstance().loadImage(message.getProfUrl(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    icon.setImageBitmap(UiUtils.getCircularBitmap(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if (message.getIcon() != null) {
            icon.setImageResource(UiUtils.getDrawableResName(context, message.getIcon()));
        } else {
            icon.setVisibility(View.GONE);

        }
        title.setText(message.getTitle());
        text.setText(Html.fromHtml(message.getMessage()));
        infoBarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = infoBarDialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.CENTER;
        // Without the modal flag, touches outside the bar reach the activity below, so the bar
        // does not block the screen.
        wmlp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The top offset equals the unused 5% of width. For example, on a 1080 px screen the
        // offset is 1080 - 1026 = 54 px.
        wmlp.y = context.getResources().getDisplayMetrics().widthPixels - width;   //y position
        infoBarDialog.getWindow().setAttributes(wmlp);
        infoBarDialog.setContentView(dialogView);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag makes the cancel fired by okCallback's closeDialogs a no-op in
                // closeCallback. okCallback schedules the next message itself.
                buttonClicked = true;
                okCallback();
            }
        });
        infoBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeCallback();
            }
        });
        try {
            infoBarDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoBarDialog.getWindow().setLayout(width, wmlp.height);
        // Any earlier timer is stopped so its pending task cannot cancel this new bar.
        if (infoBarTimer != null) {
            infoBarTimer.cancel();
            infoBarTimer.purge();
        }

        infoBarTimer = new Timer();
        closeTask = new TimerTask() {
            @Override
            public void run() {
                // After ten seconds, cancel goes through the cancel listener to closeCallback.
                // That closes the bar and, unless a tap already set buttonClicked, schedules the
                // next message.
                infoBarDialog.cancel();
            }
        };
        infoBarTimer.schedule(closeTask, 10000);

        return infoBarDialog;
    }

    /**
     * Used by the dialog's cancel button when it has no callback. It closes the dialog and polls
     * the queue again after the usual delay.
     */
    @UiThread
    void cancelCallback() {
        if (notification != null)
            Log.d("CANCEL", notification.toString());
        closeDialogs();
        showAnotherMessage();
    }

    /**
     * The cancel listener is removed first, so the cancel inside closeDialogs does not also run
     * the cancel branch. A caller-supplied callback is followed only by closing, and the queue is
     * not advanced.
     */
    @UiThread
    public void onClickHandleAndDisableCancelCallback(View.OnClickListener okCallback, View okText) {
        if (infoDialog != null)
            infoDialog.setOnCancelListener(null);
        if (okCallback == null) {
            buttonClicked = false;
            okCallback();
        } else {
            okCallback.onClick(okText);
            closeDialogs();
        }
    }


    /**
     * Navigation and the follow-up poll both happen only once the first tutorial flow is over.
     * Before that, the message just closes and nothing is scheduled.
     */
    @UiThread
    void okCallback() {

        closeDialogs();
        if (TutorialManager_.getInstance_(context).isOverFirstTutorialFlow()) {
            if (notification != null ) {
                switch (notification.getType()) {
                    case RANDOM_TEST:
                        // The exercise screen opens only when a user is signed in, and it uses the
                        // current island as its id.
                        if (app.getUser() != null) {
                            ContentActivity_.intent(context).lessonType(LessonType.EXERCISE).id(app.getCurrentIsland()).start();
                        }
                        break;
                    case LEVEL_UP:
                        NewProfileActivity_.intent(context).start();
                        break;
                    case NEW_DISCOUNTS:
                        ShopActivity_.intent(context).start();
                        break;
                    case RATE_APPLICATION:
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(i);
                        break;
                    case NOT_ENOUGH_COIN:
                        ShopActivity_.intent(context).start();
                        break;
                    case INVITE_FRIEND:
                        ContactListActivity_.intent(context).showProfileIsAllowed(true).start();
                        break;
                    case ACHIEVEMENT_UNLOCKED:
                    case ACHIEVEMENT_GROUP_COMPLETED:
                        NewProfileActivity_.intent(context).start();
                        break;
                    case FREE_COINS:
                        ShopFreeItemsActivity_.intent(context).start();
                        break;
                    case FILL_SURVEY:
                        // The survey is marked complete in settings before the page opens, whether
                        // or not the user fills it in.
                        app.getSettings().setSurveyCompleted(true);
                        SimpleWebViewActivity_.intent(context).title(context.getString(R.string.survey)).url(context.getString(R.string.googleFormsSurveyUrl)).start();
                        break;
                    case AD_FREE:
                        ShopActivity_.intent(context).start();
                        break;

                    case SOMEBODY_FOLLOW_YOU:

                        // These flags clear the activities above an existing contact list and
                        // start it in a new task if needed.
                        ContactListActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).showProfileIsAllowed(true).start();
                        break;

                    case NEW_FRIEND_LOGIN:

                        ContactListActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).showProfileIsAllowed(true).start();
                        break;
                    default:
                        // Types with no target poll the queue at once. The showAnotherMessage
                        // below polls again a second later; if the first poll displayed something,
                        // the second finds isShowing set and moves its pick to the tail.
                        showMessage(context, isOnlyPushes);
                        break;
                }
            }
            showAnotherMessage();
        }
    }

    /**
     * A cancel caused by a button tap only resets the flags, because the tap handler already
     * decided what comes next. Timeout and back-press cancels close the message and schedule the
     * next one.
     */
    @UiThread
    void closeCallback() {
        if (buttonClicked) {
            buttonClicked = false;
            isShowing = false;
            return;
        }
        if (notification != null) {
            Log.d("CLOSE", notification.toString());
        }
        closeDialogs();
        showAnotherMessage();
    }

    /**
     * Only a visible dialog is cancelled, which also fires its cancel listener. isShowing is reset
     * whether or not anything was open.
     */
    private void closeDialogs() {
        if (infoDialog != null) {
            if (infoDialog.isShowing()) {
                infoDialog.cancel();
            }
        }
        if (infoBarDialog != null) {
            if (infoBarDialog.isShowing()) {
                infoBarDialog.cancel();
            }
        }
        isShowing = false;
    }

    private void showAnotherMessage() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                showMessage(context, isOnlyPushes);
            }
        };
        new Timer().schedule(task, 1000);
    }

    /**
     * Adds to the tail only; nothing appears until a showMessage poll picks it up.
     */
    public void addNotification(NotificationDTO notification) {
        notifications.add(notification);
    }

    /**
     * Builds preset messages for five types from string resources. Any other type returns null, so
     * callers must check the result.
     */
    public NotificationDTO build(Context context, NotificationType type) {
        NotificationDTO notification = null;
        switch (type) {
            case AD_FREE:
                notification = new NotificationDTO(type, "no_ads", context.getString(R.string.bored_ads), context.getString(R.string.shop_buy_adfree));
                break;

            case INVITATION_COMPLETED:
                notification = new NotificationDTO(type, "coin_pakk4", context.getResources().getString(R.string.popup_INVITATION_COMPLETED_description), null, context.getResources().getString(R.string.popup_INVITATION_COMPLETED_ok));
                break;
            case PREREQUISITE_NOT_COMPLETED:
                notification = new NotificationDTO(type, "tul_konnyu_volt_a_teszt", context.getResources().getString(R.string.popup_PREREQUISITE_NOT_COMPLETED_decription), null, context.getResources().getString(R.string.popup_PREREQUISITE_NOT_COMPLETED_ok));
                break;
            case ISLAND_LOCKED:
                notification = new NotificationDTO(type, "tul_konnyu_volt_a_teszt", context.getResources().getString(R.string.popup_ISLAND_LOCKED_decription), null, context.getResources().getString(R.string.popup_ISLAND_LOCKED_ok));
                break;
            case AD_COLONY_FAILED:
                notification = new NotificationDTO(type, null, context.getResources().getString(R.string.AdColony_Failed), null, context.getResources().getString(R.string.ok));
                break;
        }
        return notification;
    }

    /**
     * With the context cleared, any re-poll still pending fails the null check in showMessage and
     * is only logged.
     */
    public void stopNotifications() {
        closeDialogs();
        context = null;
    }

    public int queueSize() {
        return notifications.size();
    }

    /**
     * Scans only the waiting queue; the message on screen now is not counted.
     */
    public boolean hasThisTypeOfMessageInPool(NotificationType type) {
        for (NotificationDTO notification : notifications) {
            if (notification.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNotification() {
        return !notifications.isEmpty();
    }
}
