/*
 * Checks the head of school's messages on the home screen: shown one at a time, each acknowledged
 * one marked read on the server, and the invitation's Invite button opening the contact list.
 * setUp starts the servers, makes sounds playable, calls FallbackScreen.lowEndDevice and
 * IslandScreen.signInRegistered, and marks the tutorial done before each test opens the home
 * screen from the splash. unread asks the API for the daily challenges and lists the message ids
 * the server still holds, so read state is checked on the server, not only in the views. The ids
 * 9001 to 9003 come in that order unless a push names one.
 */
package com.application.xeropan.daily;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.LevelListFragment;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fallback.FallbackScreen;
import com.application.xeropan.island.IslandScreen;
import com.application.xeropan.models.dto.DailyChallengesDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import server.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CeoMessagesTest {
    private static final String WELCOME = "Hi, I'm the head of the school. I'm glad you are learning with us. Have fun!";
    private static final String TIP = "Ten minutes every day is better than one hour on Sunday. See you tomorrow!";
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

    /** The ids of the CEO messages the server still has unread. */
    private List<Integer> unread() {
        // The lambda's parameter type is written out so call can infer DailyChallengesDTO as its
        // result.
        DailyChallengesDTO challenges = AppRun.call("the challenges", (Callback<DailyChallengesDTO> cb) -> WebServerService_.getInstance_(app).getDailyChallenges(false, cb));
        List<Integer> ids = new ArrayList<>();
        for (NotificationDTO message : challenges.getCeoMessages()) {
            ids.add(message.getId());
        }
        return ids;
    }

    /** Whether the message (a paragraph of HTML on the server) is on show. */
    private static boolean shows(View decor, String message) {
        for (String text : AppRun.texts(decor)) {
            // Texts are trimmed because each message is rendered from an HTML paragraph and may
            // carry surrounding whitespace.
            if (text.trim().equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messagesAreReadOneByOneAndAnInviteOpensTheContacts() {
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        View decor = home.activity.getWindow().getDecorView();

        // The icon opens the welcome, id 9001; acknowledging it leaves 9002 and 9003 unread, with
        // the tip showing.
        home.activity.findViewById(R.id.ceoIconContainer).performClick();
        AppRun.waitUntil("the first message", () -> shows(decor, WELCOME));
        AppRun.click(decor, "Thanks!");
        AppRun.waitUntil("the next message", () -> shows(decor, TIP));
        assertEquals(Arrays.asList(9002, 9003), unread());

        AppRun.click(decor, "Got it");
        AppRun.waitUntil("the invitation", () -> shows(decor, "Learning is more fun together. Invite a friend!"));
        AppRun.click(decor, "Invite");
        // Invite starts ContactListActivity_, and the last message is marked read by a request, so
        // the empty list is polled.
        assertEquals(ContactListActivity_.class.getName(), home.started().getComponent().getClassName());
        AppRun.waitUntil("all read", () -> unread().isEmpty());
        AppRun.settle(1000);
        // With nothing unread the icon container is gone after a second of looper time.
        assertEquals(View.GONE, home.activity.findViewById(R.id.ceoIconContainer).getVisibility());
    }

    @Test
    public void afterTheScreenIsRecreatedTheMessagesStillGoOn() {
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        // recreated over the level map (its step of the tutorial behind the user)
        app.getSettings().setLevelJumpTutorialCompleted(true);
        home.menu(R.id.mapButton);
        AppRun.waitUntil("the level map", () -> home.activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer) instanceof LevelListFragment);
        AppRun.settle(1000);

        // Recreating over the level map checks that the new activity binds the HUD again and can
        // still show the messages in order.
        home.controller.recreate();
        Activity recreated = home.controller.get();
        View decor = recreated.getWindow().getDecorView();
        AppRun.waitUntil("the HUD bound again", () -> recreated.findViewById(R.id.ceoIconContainer).isShown());
        AppRun.settle(1000);
        AppRun.tap(recreated.findViewById(R.id.ceoIconContainer));
        AppRun.waitUntil("the first message", () -> shows(decor, WELCOME));
        // The acknowledge button is searched inside fragment_container_2 so the tap hits the
        // message's own button, not another okButton.
        AppRun.tap(recreated.findViewById(R.id.fragment_container_2).findViewById(R.id.okButton));
        AppRun.waitUntil("the next message", () -> shows(decor, TIP));
        assertEquals(Arrays.asList(9002, 9003), unread());
    }

    @Test
    public void theMessageOfAPushComesFirst() {
        Intent splash = SplashActivity_.intent(app).get();
        // The pushed id 9002 is the tip, so it shows before the welcome; reading it leaves 9001
        // and 9003 unread.
        splash.putExtra("notificationIdFromPush", 9002);
        FallbackScreen home = FallbackScreen.openFromSplash(splash);
        View decor = home.activity.getWindow().getDecorView();
        AppRun.waitUntil("the pushed message", () -> shows(decor, TIP));
        AppRun.click(decor, "Got it");
        AppRun.waitUntil("the first message", () -> shows(decor, WELCOME));
        assertEquals(Arrays.asList(9001, 9003), unread());
    }
}
