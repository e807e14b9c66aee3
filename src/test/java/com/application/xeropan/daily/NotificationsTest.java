/*
 * Robolectric tests of the messages shown on the home screen and of the error screen. Each test
 * gets fresh servers, a signed-in user and a finished tutorial. Messages are read and tapped
 * through the latest dialog, and each tap is checked by the intent it starts. Between messages the
 * tests wait for more than a second in real time, plus Robolectric settles, before the next
 * message can appear. One test checks the error screen's delayed restart of the splash.
 */
package com.application.xeropan.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ErrorHandleActivity_;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.ShopFreeItemsActivity_;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fallback.FallbackScreen;
import com.application.xeropan.island.IslandScreen;
import com.application.xeropan.models.XError;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import server.Servers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class NotificationsTest {
    private Servers servers;
    private CodeYardApplication app;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        FallbackScreen.lowEndDevice();
        IslandScreen.signInRegistered(servers, true);
        TutorialManager_.getInstance_(app).done();
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** A finger on the message on show. */
    private static void tapMessage(String text) {
        // Waits until the text is among the shown message texts, then clicks it in the latest
        // dialog's window and lets 1 s pass for the resulting start.
        AppRun.waitUntil("the message " + text, () -> IslandScreen.messageTexts().contains(text));
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        AppRun.settle(1000);
    }

    private static void sleep(long millis) {
        // This is a real wall-clock sleep, not Robolectric's clock; an interrupt becomes an
        // AssertionError, so callers need no throws clause.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeShowsTheServersMessagesAndAdFreeAfterTwoAds() {
        // Two counted ads before the home screen opens are what make it offer the "bored of ads"
        // message first.
        app.getSettings().increaseAdCount();
        app.getSettings().increaseAdCount();
        FallbackScreen home = FallbackScreen.openFromSplash(null);

        tapMessage(home.activity.getString(R.string.bored_ads));
        assertEquals(ShopActivity_.class.getName(), home.started().getComponent().getClassName());
        // Tapping that message must open the shop and reset the ad count to 0.
        assertEquals(0, app.getSettings().getAdCount());
        sleep(1200);
        home.comeBack();
        // the server's message, and right after its tap an error: the error's OK opens nothing
        String invite = "Invite your friends and learn English together!";
        AppRun.waitUntil("the message", () -> IslandScreen.messageTexts().contains(invite));
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), invite);
        // An error with an empty error list is raised right after the tap, on the home activity.
        app.getErrorHandler().failure(home.activity, new XErrorContainer(new ArrayList<XError>()));
        // Idling the main looper runs the posted work of the tap and of the error.
        shadowOf(Looper.getMainLooper()).idle();
        // The tap still opens the contact list even though an error follows it.
        assertEquals(ContactListActivity_.class.getName(), shadowOf(home.activity).getNextStartedActivity().getComponent().getClassName());
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok));
        shadowOf(Looper.getMainLooper()).idle();
        // The error dialog's OK must start nothing more.
        assertNull(shadowOf(home.activity).getNextStartedActivity());
    }

    @Test
    public void aTapRoutesByTheMessagesType() {
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        // Each type is paired with the activity its tap must start; null means an ACTION_VIEW
        // intent.
        Object[][] routes = {{NotificationType.RANDOM_TEST, ContentActivity_.class}, {NotificationType.LEVEL_UP, NewProfileActivity_.class},
                {NotificationType.NEW_DISCOUNTS, ShopActivity_.class}, {NotificationType.RATE_APPLICATION, null},
                {NotificationType.INVITE_FRIEND, ContactListActivity_.class}, {NotificationType.ACHIEVEMENT_UNLOCKED, NewProfileActivity_.class},
                {NotificationType.ACHIEVEMENT_GROUP_COMPLETED, NewProfileActivity_.class}, {NotificationType.FREE_COINS, ShopFreeItemsActivity_.class},
                {NotificationType.FILL_SURVEY, SimpleWebViewActivity_.class}, {NotificationType.AD_FREE, ShopActivity_.class},
                {NotificationType.SOMEBODY_FOLLOW_YOU, ContactListActivity_.class}, {NotificationType.NEW_FRIEND_LOGIN, ContactListActivity_.class},
                {NotificationType.NOT_ENOUGH_COIN, ShopActivity_.class}};
        for (Object[] route : routes) {
            // the queue's next look (a second after a message closes) is over
            AppRun.settle(100);
            sleep(1200);
            AppRun.settle(100);
            // A synthetic message of the given type, with "A message" as its second text and an
            // "About <type>" text.
            NotificationDTO message = new NotificationDTO((NotificationType) route[0], null, "A message", "About " + route[0]);
            message.setOkText("Open it");
            home.activity.showNotification(message);
            // Dialog types are tapped on their OK button, which is given the text "Open it"; other
            // types are tapped on their "About" text.
            tapMessage(((NotificationType) route[0]).isDialog() ? "Open it" : "About " + route[0]);
            Intent opened = home.started();
            // The type's name is the assertion message, so a failure names the route that broke.
            assertEquals(route[0].toString(), route[1] == null ? Intent.ACTION_VIEW : ((Class<?>) route[1]).getName(),
                    route[1] == null ? opened.getAction() : opened.getComponent().getClassName());
            IslandScreen.dismissMessage();
        }
    }

    @Test
    public void errorScreenRestartsTheSplash() {
        Activity error = Robolectric.buildActivity(ErrorHandleActivity_.class).setup().get();
        // At 4.9 s nothing has been started yet; 0.2 s more must start the splash, so the restart
        // is due between 4.9 s and 5.1 s after setup.
        AppRun.settle(4900);
        assertNull(shadowOf(error).getNextStartedActivity());
        AppRun.settle(200);
        Intent splash = shadowOf(error).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());
        // The splash must clear the task, and the error screen must finish itself.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(error.isFinishing());
    }
}
