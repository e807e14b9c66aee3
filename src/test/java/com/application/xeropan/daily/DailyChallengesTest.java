/*
 * Robolectric tests of the daily challenges on the home screen, run against test servers with a
 * registered user whose tutorial is already done. The shared setup opens the home screen from the
 * splash, and the tests then drive it by visible text and view ids. One test plays a full round of
 * challenges: it starts the round, collects the rewards and moves to the next day. Another maps
 * each task action key to the screen or intent it must open. A third checks the info overlay that
 * lists the challenges.
 */
package com.application.xeropan.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.LessonListActivity;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.LevelListFragment;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.OverlayActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fallback.FallbackScreen;
import com.application.xeropan.island.IslandScreen;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Servers;
import server.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DailyChallengesTest {
    /**
     * Test servers, started for each test in setUp and stopped in tearDown.
     */
    private Servers servers;
    private CodeYardApplication app;
    /**
     * The server-side user; the coin test compares its virtual cash with the coins the screen
     * shows.
     */
    private User user;
    /**
     * Home screen opened from the splash in setUp; every test reads its activity and the intents
     * it starts.
     */
    private FallbackScreen home;

    @Before
    public void setUp() {
        // The servers start first because the sign-in below needs them.
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        FallbackScreen.lowEndDevice();
        user = IslandScreen.signInRegistered(servers, true);
        // The tutorial is marked done before the home screen opens, after the sign-in.
        TutorialManager_.getInstance_(app).done();
        // Any message shown on arrival is dismissed next, so each test starts from a bare home
        // screen.
        home = FallbackScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** The challenge row with this instruction. */
    private View row(String instruction) {
        View decor = home.activity.getWindow().getDecorView();
        // Waits until the instruction text is somewhere in the window, because the challenge list
        // loads asynchronously.
        AppRun.waitUntil("the challenge " + instruction, () -> AppRun.texts(decor).contains(instruction));
        View text = find(decor, instruction);
        // The row is taken as the text's grandparent, so this relies on the text sitting two
        // levels below the row view that holds its buttons.
        return (View) text.getParent().getParent();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given string; it
     * returns null when no view matches. contentEquals compares the displayed CharSequence, so
     * styled text still matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        // The instanceof check in the loop condition skips plain views, which have no children to
        // search.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bubbleStartsListsCollectsAndMovesOn() {
        View decor = home.activity.getWindow().getDecorView();
        String start = "Good to see you! Here are your challenges. Finish them to earn coins.";
        // The round starts with a message that must be confirmed with OK before the challenge rows
        // can be used.
        AppRun.waitUntil("the start message", () -> AppRun.texts(decor).contains(start));
        AppRun.click(decor, "OK");
        AppRun.click(row("Have a look at the shop"), "Go");
        // The Go button of the shop challenge must start ShopActivity_; launching that intent then
        // counts as the shop visit.
        Intent shop = home.started();
        assertEquals(ShopActivity_.class.getName(), shop.getComponent().getClassName());
        AppRun.launch(shop);
        // Winning two lessons here covers the other two challenges, "Solve 2 lessons" and "Collect
        // 3 stars".
        IslandScreen.win(11);
        IslandScreen.win(12);
        home.comeBack();
        home.waitForIsland();
        IslandScreen.dismissMessage();

        home.activity.findViewById(R.id.profIconContainer).performClick();
        // Coins are read before collecting, so the gain can be checked later: a count of 100 must
        // reach 145.
        int coins = user.getVirtualCash();
        for (String challenge : new String[]{"Have a look at the shop", "Solve 2 lessons", "Collect 3 stars"}) {
            AppRun.click(row(challenge), "Collect");
            // Each Collect gets 1.5 s to finish before the next row is looked up.
            AppRun.settle(1500);
        }
        // The three rewards together must add exactly 45 coins on the server.
        AppRun.waitUntil("the rewards", () -> user.getVirtualCash() == coins + 45);
        String close = "Well done, you finished all your challenges! New ones are waiting for you.";
        AppRun.waitUntil("the close message", () -> AppRun.texts(decor).contains(close));
        // The coin counter on screen must show the same new total as the server.
        assertEquals(String.valueOf(coins + 45), ((TextView) home.activity.findViewById(R.id.coins)).getText().toString());

        // closing it brings the next day's start message, and its OK the new challenges
        ((View) find(decor, close).getParent()).findViewById(R.id.closeButton).performClick();
        AppRun.settle(1500);
        home.activity.findViewById(R.id.profIconContainer).performClick();
        AppRun.waitUntil("the next start message", () -> AppRun.texts(decor).contains(start));
        AppRun.click(decor, "OK");
        row("Do a word test");
        // After the first finished round, the day counter string is formatted with "1".
        assertTrue(AppRun.texts(decor).contains(home.activity.getString(R.string.completed_days_counter, "1")));
    }

    @Test
    public void eachTaskActionRunsItsEntry() {
        GameHudFragment hud = home.activity.getHud();
        // Each entry pairs a task action key with the activity it must start; null means an
        // ACTION_VIEW intent that leaves the app.
        Object[][] screens = {{"open_others", SettingsActivity_.class}, {"open_shop", ShopActivity_.class},
                {"watch_an_add_video_in_shop", ShopActivity_.class}, {"open_profile", NewProfileActivity_.class},
                {"solve_expression_learner_tests", ExpressionLearnerActivity_.class}, {"solve_an_expression_category_test", ExpressionLearnerActivity_.class},
                {"collect_active_vocabs_with_expression_category_test", ExpressionLearnerActivity_.class},
                {"buy_expression_category_and_solve_test_from_it", ExpressionLearnerActivity_.class},
                {"collect_active_vocabs_with_expression_test", ExpressionLearnerActivity_.class}, {"do_exercise_test", ContentActivity_.class},
                {"invite_friend", ContactListActivity_.class}, {"follow_your_friend", ContactListActivity_.class},
                {"solve_grammar_lessons", LessonListActivity_.class}, {"solve_grammar_lessons_perfectly", LessonListActivity_.class},
                {"solve_all_lessons_in_one_grammar_category", LessonListActivity_.class}, {"collect_stars", LessonListActivity_.class},
                {"solve_thematic_lessons", LessonListActivity_.class}, {"solve_thematic_lessons_perfectly", LessonListActivity_.class},
                {"practice_some_time", LessonListActivity_.class}, {"collect_stars_from_grammar_or_thematic_lessons", LessonListActivity_.class},
                {"solve_all_lessons_in_one_thematic", LessonListActivity_.class}, {"solve_again_resolved_island_or_grammar_lesson", LessonListActivity_.class},
                {"fill_survey", SimpleWebViewActivity_.class}, {"like_us_on_facebook", null}, {"rate_application", null}, {"follow_us_on_twitter", null}};
        for (Object[] action : screens) {
            hud.startAction((String) action[0]);
            Intent opened = home.started();
            String name = action[1] == null ? Intent.ACTION_VIEW : ((Class<?>) action[1]).getName();
            // The action key is the assertion message, so a failure names the action that went
            // wrong; for null entries the intent's action is compared instead of its component.
            assertEquals((String) action[0], name, action[1] == null ? opened.getAction() : opened.getComponent().getClassName());
            if (action[0].equals("collect_stars")) {
                // the first topic not solved yet
                assertEquals(LessonListActivity.Mode.THEMATIC_LESSONS, opened.getSerializableExtra("mode"));
                assertEquals(61, opened.getIntExtra("id", -1));
            }
            // Returning to the home screen after each action keeps the next started intent
            // attributable to the next action.
            home.comeBack();
        }
        // The four ACTION_VIEW and survey actions must each leave a "1" flag in the user's
        // settings.
        assertEquals("1", user.getSettings().get("facebook_liked"));
        assertEquals("1", user.getSettings().get("rating_complete"));
        assertEquals("1", user.getSettings().get("twitter_followed"));
        assertEquals("1", user.getSettings().get("survey_complete"));

        // The daily lessons action shows a fragment inside the home activity instead of starting a
        // screen, so the test waits for it to be visible.
        hud.startAction("solve_daily_lessons");
        AppRun.waitUntil("the daily lessons", () -> home.activity.getDailyLessonFragment().isVisibleNow());
        // Back closes the daily lessons, so the next action runs from the plain home screen.
        home.activity.onBackPressed();
        AppRun.settle(1000);
        hud.startAction("move_to_next_island");
        // Moving to the next island puts the level list into the map container.
        AppRun.waitUntil("the level map", () -> home.activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer) instanceof LevelListFragment);
    }

    @Test
    public void infoButtonShowsTheChallengesOnAnOverlay() {
        View decor = home.activity.getWindow().getDecorView();
        // Only the OK button is awaited here, because that is what this test taps.
        AppRun.waitUntil("the start message", () -> AppRun.texts(decor).contains("OK"));
        AppRun.click(decor, "OK");
        row("Have a look at the shop");
        AppRun.click(decor, home.activity.getString(R.string.TaskView_info));

        // The overlay is started for a result with the INFO_CLICK request code.
        ShadowActivity.IntentForResult info = shadowOf(home.activity).getNextStartedActivityForResult();
        assertEquals(OverlayActivity_.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(IslandFallbackActivity.INFO_CLICK, info.requestCode);
        // The overlay is built from that exact intent, so it sees the same extras the home screen
        // sent.
        ActivityController<OverlayActivity_> overlay = Robolectric.buildActivity(OverlayActivity_.class, info.intent).setup();
        AppRun.settle(1000);
        TextView hint = overlay.get().findViewById(R.id.hint);
        // The hint lists the three challenges in order, separated by blank lines.
        assertEquals("Have a look at the shop\n\nSolve 2 lessons\n\nCollect 3 stars", hint.getText().toString().trim());
        // After the 1 s settle the hint must be fully opaque.
        assertEquals(1f, hint.getAlpha(), 0.01f);
        hint.performClick();
        AppRun.settle(500);
        // A tap on the hint closes the overlay.
        assertTrue(overlay.get().isFinishing());
    }
}
