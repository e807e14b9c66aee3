/*
 * Runs the app's push handling under Robolectric against servers started for each test, with a
 * signed-in user. Each test sets whether the app counts as in the background, then fires a GCM
 * receive broadcast through the private push helper. That helper checks that two services were
 * started and runs GcmIntentService on the first one. The test then asserts on the notification
 * manager, the stored badge count and what the open screen shows. setUp signs in before it fetches
 * the application and the notification manager, and tearDown stops the servers.
 */
package com.application.xeropan.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.application.xeropan.AppRun;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.utils.BadgeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import server.Servers;

/**
 * A push as the system hands it over: a broadcast to GcmBroadcastReceiver with the message's
 * extras, then the service it starts, run as the system runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Started in setUp and stopped in tearDown; signIn uses them, so they exist before any push
     * reaches the app.
     */
    private Servers servers;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.signIn(servers);
        app = RuntimeEnvironment.getApplication();
        // The tests read notifications from this manager's shadow by their id, such as 9001.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** In the background: a system notification and the badge; its tap opens the splash, which hands the id on. */
    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheSplash() {
        // Marks this process as IMPORTANCE_CACHED before the push, so the push is handled as a
        // background one; the notification checks below rely on that.
        inBackground();
        push(null, 9001, "A word from the school", "Hello learner");
        // Polls until id 9001 is posted instead of reading it as soon as push returns.
        AppRun.waitUntil("the notification", () -> shadowOf(notifications).getNotification(9001) != null);

        Notification notification = shadowOf(notifications).getNotification(9001);
        assertEquals("A word from the school", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hello learner", shadowOf(notification).getContentText().toString());
        // This first push takes both the stored badge count and the broadcast extra to 1; the
        // broadcast's default of -1 would show up if the extra were missing.
        assertEquals(1, ((CodeYardApplication) app).getSettings().getNotificationBadgeCount());
        assertEquals(1, lastBroadcast(BadgeUtils.ACTION_BADGE_COUNT_UPDATE).getIntExtra("badge_count", -1));

        // The saved intent is what a tap on the notification fires, so launching it acts as the
        // user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity_.class.getName(), tap.getComponent().getClassName());
        Activity splash = AppRun.launch(tap);
        // The splash starts its next activity later, so peek polls without consuming it; getNext
        // on the following line consumes it and checks that id 9001 was passed on under
        // notificationIdFromPush.
        AppRun.waitUntil("the game started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(9001, shadowOf(splash).getNextStartedActivity().getIntExtra("notificationIdFromPush", 0));
    }

    /** With a screen in front: the open screen shows the message, no system notification. */
    @Test
    public void pushInFrontShowsTheMessageOnTheOpenScreen() {
        // No inBackground call here; the settings screen is launched and given 500 ms before the
        // push arrives.
        AppRun.launch(SettingsActivity_.intent(app).get());
        AppRun.settle(500);
        push(null, 8001, "Learn together", "Invite your friends");
        // The sentence checked differs from the payload's "Invite your friends", so the assertion
        // covers what the screen shows for id 8001 rather than echoing the push text.
        AppRun.waitUntil("the message", () -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invite your friends and learn English together!"));
        // A size of 0 means no system notification was posted at all.
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Another message type, or an id the server doesn't know, shows nothing. */
    @Test
    public void pushesThatShowNothing() {
        inBackground();
        // The first push carries message_type deleted_messages; the next has no type but id 4242.
        // Both pass push's check of two started services, so both reach the service, and since
        // nothing appears there is no event to wait for, only a fixed 1500 ms settle.
        push("deleted_messages", 9001, "Gone", "Gone");
        push(null, 4242, "Unknown", "Unknown");
        AppRun.settle(1500);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, ((CodeYardApplication) app).getSettings().getNotificationBadgeCount());
    }

    /**
     * Replaces the activity manager's process list with only this app's process, marked cached, so
     * a check of this process's importance sees it as not in front.
     */
    private void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The broadcast GCM delivers; the receiver starts both push services, the app's own is run. */
    private void push(String messageType, int id, String subject, String message) {
        // Shaped like a GCM delivery: the RECEIVE action, with the package as both category and
        // target package, so only this app's receivers get it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        // The JSON is built by concatenation, so subject and message go in unescaped and must not
        // contain quotes or backslashes; id 9001 gives
        // {"notificationId":9001,"subject":"...","message":"..."}.
        intent.putExtra("data", "{\"notificationId\":" + id + ",\"subject\":\"" + subject + "\",\"message\":\"" + message + "\"}");
        // Sent as an ordered broadcast; the 100 ms settle lets the receiver run before its started
        // services are read.
        app.sendOrderedBroadcast(intent, null);
        AppRun.settle(100);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Exactly two services per push; the first one is run as GcmIntentService, so this relies
        // on its intent coming first in the list.
        assertEquals(2, started.size());
        // Clearing the list lets the count of 2 hold again for a second push in the same test.
        shadowOf(app).clearStartedServices();
        // The service is built from the captured intent and handleIntent is called directly, so
        // the push message is processed within this call.
        Robolectric.buildIntentService(GcmIntentService.class, started.get(0)).create().handleIntent();
    }

    /**
     * Returns the last broadcast with the given action, or null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }
}
