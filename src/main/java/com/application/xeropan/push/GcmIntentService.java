/*
 * Handles an incoming push intent on a worker thread. onHandleIntent takes a plain "gcm" message,
 * parses its "data" extra as JSON into a PushNotification, and asks WebServerService_ for the full
 * NotificationDTO by that id. When a valid DTO comes back, notifyPush either broadcasts it inside
 * the app or stores its id and posts a system notification. The notification manager, pending
 * intent and builder are fields that notifyPush sets and createNotification reads, so
 * createNotification depends on notifyPush having run first. The server reply arrives through a
 * callback, so the receiver's wake lock is released once the request has been started, not when
 * the notification is shown.
 */
package com.application.xeropan.push;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.BadgeUtils;
import com.application.xeropan.utils.UiUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String IS_FOREGROUND_TASK = "IS_FOREGROUND_TASK";
    /**
     * Assigned only on the system-notification path of notifyPush and used by createNotification
     * to post the result.
     */
    private NotificationManager mNotificationManager;
    /**
     * A one-element holder that notifyPush recreates for each notification and createNotification
     * fills with the chosen builder.
     */
    private NotificationCompat.Builder mBuilder[];
    public static final String TAG = "GCM";
    /**
     * Built in notifyPush before any createNotification call, including the one that runs later
     * from the image-loading callback.
     */
    private PendingIntent contentIntent;

    /**
     * Used when the system creates the service; it names the worker thread "GcmIntentService".
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Lets a subclass run the same handling under its own worker-thread name.
     */
    public GcmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Whatever the message type, every non-null intent reaches completeWakefulIntent below, so
        // each wakeful start from the receiver is matched by a release.
        if(intent != null) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The message type must be read from the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                // Only regular GCM messages are handled, any other message type is ignored.
                if ("gcm".equals(messageType)) {
                    // Post notification of received message.
                    sendNotification(extras);
                }
            }
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }


    /**
     * Chooses in createNotification between a circular large icon made from a loaded bitmap and
     * the small icon alone.
     */
    enum ImageStyle {IMAGE, ICON}


    /**
     * Without a "data" extra nothing is fetched and no notification appears.
     */
    private void sendNotification(Bundle extras) {
        String data = extras.getString("data");

        if(data != null) {
            downloadPush(new Gson().fromJson(data, PushNotification.class));
        }


    }

    /**
     * Returns true if the main process, whose name equals the package name, is at foreground
     * importance, or if a process named package plus ":content" appears at any importance; for
     * package "a.b" that name is "a.b:content". A null process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The main process counts only in the foreground, the content process counts whenever it runs.
            if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) ||  appProcess.processName.equals(packageName + ":" + "content")) {
                return true;
            }
        }
        return false;
    }

    public void downloadPush(final PushNotification pushNotification){
        // The request is asynchronous. A failed request or a DTO that is not valid ends the
        // handling silently, with nothing stored and nothing shown.
        WebServerService_.getInstance_(this).getNotification(pushNotification.getNotificationId(), new Callback<NotificationDTO>() {
            @Override
            public void success(NotificationDTO dto, Response response) {
                if(dto.isValid()) {
                    notifyPush(pushNotification, dto);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * SILENT_PUSH never shows anything. In the foreground with an id other than 1, the DTO goes to
     * LocalBroadcastManager as a "pushEvent" intent, except for NEW_LESSON_CLOSING, and no system notification is
     * posted. Otherwise the id is stored and a system notification is built.
     */
    public void  notifyPush(final PushNotification pushNotification, final NotificationDTO notificationDTO){
        // The push flag is set before the DTO is placed in the broadcast intent, so receivers get
        // it already marked.
        notificationDTO.setIsPush(true);
        if(!notificationDTO.getType().equals(NotificationType.SILENT_PUSH)) {
            if (isAppOnForeground(getApplicationContext()) && notificationDTO.getId() != 1) {
                if (!notificationDTO.getType().equals(NotificationType.NEW_LESSON_CLOSING) && !notificationDTO.getType().equals(NotificationType.SILENT_PUSH)) {
                    Intent intent = new Intent("pushEvent");

                    intent.putExtra("push", notificationDTO);
                    // Only receivers registered with LocalBroadcastManager in this process get the
                    // "pushEvent" intent; no system notification is posted on this path.
                    LocalBroadcastManager.getInstance(GcmIntentService.this).sendBroadcast(intent);
                }

            } else {


                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The stored ids are merged through a set, so an id that arrives twice is stored
                // once; for stored [3, 5] and a new 5 the set stays {3, 5}. The order of the saved
                // list is not kept.
                ArrayList<Integer> storedIds = ((CodeYardApplication) getApplication()).getSettings().getPushNotifications();
                Set<Integer> pushNotificationIds;
                if (storedIds != null) {
                    pushNotificationIds = new HashSet<>(storedIds);
                } else {
                    pushNotificationIds = new HashSet<>();
                }

                pushNotificationIds.add(notificationDTO.getId());
                ((CodeYardApplication) getApplication()).getSettings().storePushNotifications(new ArrayList<>((pushNotificationIds)));
                Log.d("PUSH_MESSAGE", notificationDTO.getId() + " => " + notificationDTO.getMessage());

                Intent intent = new Intent(this, SplashActivity_.class);

                // Only CEO_MESSAGE notifications pass their id to SplashActivity_; all other types
                // just open it.
                if (notificationDTO.getType().equals(NotificationType.CEO_MESSAGE)) {
                    intent.putExtra("notificationIdFromPush", notificationDTO.getId());
                }
                // Every notification uses the same request code, and FLAG_UPDATE_CURRENT replaces
                // the extras of the existing pending intent. The newest notification's extras
                // therefore apply to every earlier notification that is still showing.
                contentIntent = PendingIntent.getActivity(this, 8645, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder = new NotificationCompat.Builder[1];

                final String name;
                // A null or empty subject falls back to the app name as the title.
                if (pushNotification.getSubject() != null && !pushNotification.getSubject().equals("")) {
                    name = pushNotification.getSubject();
                } else {
                    name = getString(R.string.app_name);
                }

                // With a profile URL the notification is posted only from onLoadingComplete. If
                // loading fails or is cancelled, nothing is shown, although the id has already
                // been stored above.
                if (notificationDTO.getProfUrl() != null) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(notificationDTO.getProfUrl(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {


                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            createNotification(ImageStyle.IMAGE, loadedImage, pushNotification, name, notificationDTO );
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    createNotification(ImageStyle.ICON, null, pushNotification, name, notificationDTO );
                }
            }
        }
    }

    private int getNotificationIcon() {
        // API 21 and above get the push_ikon drawable, older versions doc_black_white.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.push_ikon : R.drawable.doc_black_white;
    }

    /**
     * Both styles set the same title, big-text message and content text; only IMAGE adds the
     * circular bitmap as the large icon. After posting, the stored badge count is incremented and
     * then shown through BadgeUtils.
     */
    public void createNotification(ImageStyle imageStyle, Bitmap imageBitmap, PushNotification pushNotification, String name, NotificationDTO notificationDTO ){

        switch (imageStyle){
            case ICON:
                mBuilder[0] =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setContentTitle(name)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getMessage())).setContentText(pushNotification.getMessage());
                break;
            case IMAGE:
                mBuilder[0] =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setLargeIcon(UiUtils.getCircularBitmap(imageBitmap))
                                .setContentTitle(name)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getMessage())).setContentText(pushNotification.getMessage());
                break;
        }
        mBuilder[0].setContentIntent(contentIntent);
        final Notification notification = mBuilder[0].build();
        // Assigning the flags replaces any flags build() set. AUTO_CANCEL removes the notification
        // when tapped, and INSISTENT makes its sound repeat until it is cancelled or opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // The DTO id is the notification id, so a later push with the same id replaces the one
        // already shown.
        mNotificationManager.notify(notificationDTO.getId(), notification);
        ((CodeYardApplication)getApplication()).getSettings().incrementNotificationBadgeCount();
        BadgeUtils.setBadge(this, ((CodeYardApplication)getApplication()).getSettings().getNotificationBadgeCount());
    }
}
