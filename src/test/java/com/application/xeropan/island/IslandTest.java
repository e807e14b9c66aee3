/*
 * Tests the island screen end to end under Robolectric, with local servers started before each
 * test and stopped after it. Most tests use signedIn() for a registered user, open the island from
 * the splash screen through IslandScreen, act on it with taps, drags, menu buttons or back
 * presses, and then check the scene's texts, the intent that was started or the messages shown.
 * IslandScreen.started() and comeBack() work as a pair: a test reads the intent that was started,
 * then returns to the island so that the next check sees only the next launch. Only the last test
 * signs in without marking the tutorial done, so that it can walk the tutorial itself.
 */
package com.application.xeropan.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import android.net.Uri;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ContentStartActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.ShopFreeItemsActivity_;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.game.scenes.GameScene;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number2TutorialView;
import com.application.xeropan.views.tutorial.Number5TutorialView;
import com.application.xeropan.LessonListActivity;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.game.BackgroundAudioManager;
import com.application.xeropan.game.presentation.XSprite;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.Servers;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class IslandTest {

    /**
     * Servers for this test: started in setUp and passed to AppRun.stop in tearDown, so no test
     * reuses another test's servers.
     */
    private Servers servers;

    @Before
    public void setUp() {
        // Starts the servers before any sign-in or screen, because every helper below takes these
        // servers or depends on them.
        servers = AppRun.startServers();
        AppRun.playableMedia();
        IslandScreen.highEndDevice();
    }

    @After
    public void tearDown() {
        // Stops the servers even when the test failed, so the next test can start a fresh set.
        AppRun.stop(servers);
    }

    /** A registered user past the tutorial, as after its skip button. */
    private User signedIn() {
        // Passes true, where the tutorial test passes false, and then marks the local
        // TutorialManager done, so the island opens without tutorial steps.
        User user = IslandScreen.signInRegistered(servers, true);
        TutorialManager_.getInstance_(RuntimeEnvironment.getApplication()).done();
        return user;
    }

    @Test
    public void islandShowsTheServersTopicsCoinsAndStars() {
        User user = signedIn();
        IslandScreen.win(11);

        IslandScreen island = IslandScreen.openFromSplash(null);

        // The scene texts come in order, each topic's name followed by its percent, so this pins
        // both the topic order and each topic's progress.
        assertEquals(Arrays.asList("FAMILY", "0%", "GREETINGS", "33%"), island.sceneTexts());
        // The coin count on screen must equal the cash of the server's user record, compared as
        // text.
        assertEquals(String.valueOf(user.getVirtualCash()), ((TextView) island.activity.findViewById(R.id.coins)).getText().toString());
        // Stars are shown as won over total for the island.
        assertEquals("3/15", ((TextView) island.activity.findViewById(R.id.stars)).getText().toString());
        assertTrue(BackgroundAudioManager.newInstance().isPlaying());
    }

    @Test
    public void draggingScrollsTheIslandAndItsEdgesSnapBack() {
        signedIn();
        IslandScreen island = IslandScreen.openFromSplash(null);
        XSprite greetings = island.indicator("Greetings");
        float start = IslandScreen.sceneX(greetings);

        island.drag(200, 300, -100);
        float scrolled = IslandScreen.sceneX(greetings);
        // The message shows both positions if the check fails; the drag moves the sign left by
        // more than the drag offset of 100.
        assertTrue(start + " -> " + scrolled, scrolled < start - 100);

        island.drag(200, 300, 400);
        // The second drag of 400 overshoots the starting position, so within 2 units the sign is
        // back where it started, snapped back from the island's edge.
        assertEquals(start, IslandScreen.sceneX(greetings), 2);
    }

    @Test
    public void tappingATopicOpensItsLessons() {
        signedIn();
        IslandScreen island = IslandScreen.openFromSplash(null);

        island.tap(island.indicator("Greetings"));

        // started() gives the intent the island launched, which must be the generated lesson list
        // activity.
        Intent list = island.started();
        assertEquals(LessonListActivity_.class.getName(), list.getComponent().getClassName());
        Activity lessons = AppRun.launch(list);
        // Launching the intent for real checks that it carries what the list needs to load this
        // topic's lessons.
        AppRun.waitUntil("the topic's lessons", () -> AppRun.texts(lessons).contains("Saying hello"));
    }

    @Test
    public void topicTapRules() {
        signedIn();
        IslandScreen.win(900);
        IslandScreen.win(31);
        IslandScreen.win(32);
        IslandScreen island = IslandScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        // The grammar sign's text comes from a string resource, upper-cased like the topic names,
        // so the list does not depend on the locale's wording.
        assertEquals(Arrays.asList("BREAKFAST", "AT THE TABLE", "IN THE SHOP", "PRICES", "MARKET DAY",
                island.activity.getString(R.string.indicatorGrammarText).toUpperCase(), "COOKING", "THE MARKET MONSTER"), island.topicNames());

        // a drag that ends on a topic opens nothing
        float[] at = island.indicator("Breakfast").getSceneCenterCoordinates();
        // The drag starts 40 to the left of Breakfast's centre, and its offset of 40 makes it end
        // on that centre.
        island.drag(at[0] - 40, at[1], 40);
        // A null from started() means no activity was launched.
        assertNull(island.started());

        // the topic after an unfinished one is locked: a notice instead of its lessons
        island.drag(200, 300, -200);
        island.tap(island.indicator("Prices"));
        assertNull(island.started());
        assertTrue(IslandScreen.messageTexts().contains(island.activity.getString(R.string.popup_PREREQUISITE_NOT_COMPLETED_decription)));
        // Dismissed so that the notice does not stay among the message texts for the later steps.
        IslandScreen.dismissMessage();

        // the grammar sign opens the island's grammar lessons
        island.tap(island.indicator(island.activity.getString(R.string.indicatorGrammarText)));
        Intent grammar = island.started();
        assertEquals(LessonListActivity.Mode.GRAMMAR_LESSONS, grammar.getSerializableExtra("mode"));
        // The default of -1 makes a missing level extra fail this check instead of passing as 0.
        assertEquals(1, grammar.getIntExtra("level", -1));
        // Returns to the island before the next tap, so started() will see only the monster's
        // outcome.
        island.comeBack();

        // the monster, open once half the island's stars are won, leads to the level map
        island.tap(island.indicator("The market monster"));
        // The level map is a fragment, not an activity, so the test waits for the tag in the
        // support fragment manager instead of reading started().
        AppRun.waitUntil("the level map", () -> island.activity.getSupportFragmentManager().findFragmentByTag("map_fragment_tag") != null);
    }

    @Test
    public void hudOpensTheShopAndTheMenusScreens() {
        signedIn();
        IslandScreen island = IslandScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        // the daily lessons hide the HUD, back shows it again
        island.menu(R.id.dailyLessonButton);
        // Opening the daily lessons changes the scene's state instead of starting an activity.
        assertEquals(GameScene.IslandState.SHOW_DAILY_LESSONS, island.scene().getState());
        island.activity.onBackPressed();
        // Gives the return from the daily lessons time to finish before the HUD is tapped.
        AppRun.settle(1000);
        // Both the coin and the star counters in the HUD must open the shop.
        for (int coinsOrStars : new int[]{R.id.xcHud, R.id.starHud}) {
            AppRun.tap(island.activity.findViewById(coinsOrStars));
            assertEquals(ShopActivity_.class.getName(), island.started().getComponent().getClassName());
            island.comeBack();
        }
        // Each row pairs a menu button id with the activity class it must start; the loop casts
        // both cells back to their types.
        Object[][] menu = {{R.id.profileButton, NewProfileActivity_.class}, {R.id.shopButton, ShopActivity_.class},
                {R.id.settingsButton, SettingsActivity_.class}, {R.id.practiceButton, ContentActivity_.class},
                {R.id.expressionLearnerButton, ExpressionLearnerActivity_.class}};
        for (Object[] item : menu) {
            island.menu((int) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), island.started().getComponent().getClassName());
            island.comeBack();
        }
        island.menu(R.id.mapButton);
        AppRun.waitUntil("the level map", () -> island.activity.getSupportFragmentManager().findFragmentByTag("map_fragment_tag") != null);
    }

    @Test
    public void backClosesTheMapAndTheDailyLessonsBeforeAskingToLeave() {
        signedIn();
        IslandScreen island = IslandScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        // Back is tested in order: first the map fragment closes, then the daily lessons close,
        // and only a third back asks to leave.
        island.menu(R.id.mapButton);
        AppRun.waitUntil("the level map", () -> island.activity.getSupportFragmentManager().findFragmentByTag("map_fragment_tag") != null);
        island.activity.onBackPressed();
        AppRun.waitUntil("the island", () -> island.activity.getSupportFragmentManager().findFragmentByTag("map_fragment_tag") == null);

        island.menu(R.id.dailyLessonButton);
        assertEquals(GameScene.IslandState.SHOW_DAILY_LESSONS, island.scene().getState());
        island.activity.onBackPressed();
        AppRun.settle(1000);
        assertEquals(GameScene.IslandState.SHOW_ISLAND, island.scene().getState());
        // No message yet, because the back from the daily lessons only returned the scene to
        // SHOW_ISLAND.
        assertTrue(IslandScreen.messageTexts().isEmpty());

        island.activity.onBackPressed();
        // Only this third back, with nothing else left open, shows the exit question.
        assertTrue(IslandScreen.messageTexts().contains(island.activity.getString(R.string.exit_island)));
    }

    @Test
    public void openKeysFromTheSplashOpenTheirScreenOnce() {
        signedIn();
        // Each row pairs an open key of the splash screen with the activity it must open; the
        // lesson id in the URI matters only for the keys that read it.
        Object[][] keys = {{SplashActivity.OPEN_SHOP_KEY, ShopActivity_.class}, {SplashActivity.OPEN_INVITE_KEY, ContactListActivity_.class},
                {SplashActivity.OPEN_LESSON_KEY, ContentStartActivity_.class}, {SplashActivity.OPEN_PROFILE_KEY, NewProfileActivity_.class},
                {SplashActivity.OPEN_EXPRESSION_LEARNER_KEY, ExpressionLearnerActivity_.class},
                {SplashActivity.OPEN_FREE_SHOP_ITEMS_KEY, ShopFreeItemsActivity_.class}, {SplashActivity.OPEN_START_PRACTICE_KEY, ContentActivity_.class}};
        for (Object[] key : keys) {
            // Each key goes in as the openKey query parameter of a URI given to the splash screen,
            // with lessonId=11 added.
            IslandScreen island = IslandScreen.openFromSplash(Uri.parse("test://open?openKey=" + key[0] + "&lessonId=11"));
            Intent opened = island.started();
            assertEquals(((Class<?>) key[1]).getName(), opened.getComponent().getClassName());
            island.comeBack();
            // After coming back nothing is started again, so the key is used once and not again on
            // return.
            assertNull(island.started());
            // Closes this island so the next key opens a new one from the splash screen.
            island.close();
        }
    }

    @Test
    public void islandTutorialShowsItsStepsAndItsSkipCompletesIt() {
        // Signs in with false and skips TutorialManager done(), unlike signedIn(), so the island
        // opens on its tutorial.
        IslandScreen.signInRegistered(servers, false);
        IslandScreen island = IslandScreen.openFromSplash(null);
        CodeYardApplication app = (CodeYardApplication) RuntimeEnvironment.getApplication();

        BaseTutorialView first = island.tutorialView();
        assertTrue(first instanceof Number2TutorialView);
        // No topic signs are shown during the first tutorial step.
        assertTrue(island.indicators().isEmpty());
        first.findViewById(R.id.dismiss).performClick();
        AppRun.waitUntil("the next step", () -> island.tutorialView() instanceof Number5TutorialView);
        // The next step shows only the Greetings topic, with its percent.
        assertEquals(Arrays.asList("GREETINGS", "0%"), island.sceneTexts());

        island.tutorialSkipButton().performClick();
        // Skipping completes the tutorial on the server; the application's user object shows this
        // asynchronously, so the test waits for it.
        AppRun.waitUntil("the tutorial done on the server", () -> app.getUser().isTutorialSuccess());
        island.waitForIsland();
        assertEquals(TutorialManager.State.DONE, TutorialManager_.getInstance_(app).getCurrentState());
        // After the tutorial both topics are shown again, two texts each.
        assertEquals(4, island.sceneTexts().size());
        assertNull(island.tutorialView());
    }
}
