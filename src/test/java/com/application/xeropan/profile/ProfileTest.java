/*
 * Tests the profile screen through Robolectric against local API servers, with a user signed in
 * before each test. One test reaches the profile from the HUD after the splash, checks the league
 * and friend texts, and steps through the profile tutorial until both the server and the local
 * settings record it done; the other skips the tutorial and uses the friend tiles to open a
 * friend's profile, remove a friend and open the contact list.
 */
package com.application.xeropan.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.Servers;
import server.User;

/** The profile with its league and friends, a friend's profile and removing a friend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Servers servers;
    private User user;
    /**
     * Kept to read and set the application's settings, such as whether the profile tutorial is
     * completed.
     */
    private CodeYardApplication app;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void hudOpensProfileWithLeagueAndFriendsThenItsTutorial() {
        // follow returns the activity the splash goes on to; settling 2 seconds lets it finish
        // loading before the profile button is tapped.
        Activity hud = AppRun.follow(AppRun.launch(SplashActivity_.intent(app).get()));
        AppRun.settle(2000);
        AppRun.tap(hud.findViewById(R.id.profileButton));
        Activity profile = AppRun.follow(hud);
        AppRun.waitUntil("the profile's tutorial", () -> AppRun.texts(profile).contains("This is your level and your points."));
        // "Learner " plus the user's id is the signed-in user's own name; the friend names come
        // from the servers' data.
        assertTrue(AppRun.texts(profile).containsAll(Arrays.asList("Learner " + user.getId(), "Level 1", "#13", "Bronze league",
                "Anna Clark", "Ben Turner", "Chloe Martin")));
        assertTrue(profile.findViewById(R.id.barChart).isShown());

        // A tap anywhere on the window moves the tutorial on, first to its second step and then to
        // its end.
        AppRun.tap(profile.getWindow().getDecorView());
        AppRun.waitUntil("the tutorial's second step", () -> AppRun.texts(profile).contains("Here are your friends. Learning together is more fun."));
        AppRun.tap(profile.getWindow().getDecorView());
        AppRun.waitUntil("the option on the server", () -> "true".equals(user.getSettings().get("tutorial_profile_completed")));
        assertTrue(app.getSettings().IsProfileTutorialCompleted());
    }

    @Test
    public void friendTileShowsTheFriendsProfileOrRemovesTheFriend() {
        // Marked completed before launch so no tutorial covers the tiles; the assertion below
        // confirms its text is absent.
        app.getSettings().setProfileTutorialCompleted(true);
        Activity profile = AppRun.launch(NewProfileActivity_.intent(app).get());
        AppRun.waitUntil("the friends", () -> AppRun.texts(profile).contains("Anna Clark"));
        AppRun.settle(1000);
        assertFalse(AppRun.texts(profile).contains("This is your level and your points."));
        RecyclerView friends = profile.findViewById(R.id.friendRecyclerView);

        // Position 1 is the first friend's tile; position 0, tapped at the end, opens the contact
        // list instead.
        AppRun.tap(friends.getLayoutManager().findViewByPosition(1));
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Show profile");
        Activity friend = AppRun.follow(profile);
        AppRun.waitUntil("the friend's profile", () -> AppRun.texts(friend).contains("Level 8"));
        assertTrue(AppRun.texts(friend).contains("Anna Clark"));
        // Viewing a profile leaves the server's friend list unchanged.
        assertEquals(Arrays.asList(1001, 1002, 1003), user.getFriendIds());

        AppRun.tap(friends.getLayoutManager().findViewByPosition(1));
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove friend");
        // Removing drops id 1001 from the front of the list, and the screen then rebuilds without
        // that friend's name.
        AppRun.waitUntil("the friend removed on the server", () -> user.getFriendIds().equals(Arrays.asList(1002, 1003)));
        AppRun.waitUntil("the list rebuilt", () -> !AppRun.texts(profile).contains("Anna Clark"));
        assertTrue(AppRun.texts(profile).containsAll(Arrays.asList("Ben Turner", "Chloe Martin")));

        AppRun.tap(friends.getLayoutManager().findViewByPosition(0));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ContactListActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showProfileIsAllowed", false));
    }
}
