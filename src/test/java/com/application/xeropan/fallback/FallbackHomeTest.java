/*
 * Robolectric tests that drive the engine-free island home through a low-end device, from the
 * splash screen to its pages, markers, map, daily lessons, tutorial and open keys. setUp starts
 * the test servers and sets the device's memory so the splash hands over to
 * IslandFallbackActivity; tearDown stops the servers after every test. Each test signs a user in
 * and, where it posts lesson wins through IslandScreen.win, does so before opening the home. It
 * then reads the home through FallbackScreen and checks views, started intents and shown dialogs.
 */
package com.application.xeropan.fallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ContentStartActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.ShopFreeItemsActivity_;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.LessonListActivity;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.LevelListFragment;
import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fallback.views.IslandFallbackIndicatorView;
import com.application.xeropan.fallback.views.IslandFallbackItemView;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.island.IslandScreen;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number21TutorialView;
import com.application.xeropan.views.tutorial.Number2TutorialView;
import com.application.xeropan.views.tutorial.Number5TutorialView;
import com.application.xeropan.views.TutorialSkipButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.Servers;
import server.User;

/**
 * Fixes the screen at 360 x 640 dp, hdpi, so page and marker measurements come out the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FallbackHomeTest {
    /**
     * Created in setUp and stopped in tearDown; sign-in takes it and reads users back from its
     * store.
     */
    private Servers servers;
    /**
     * The running application, used for the tutorial manager, the signed-in user and the low-end
     * check.
     */
    private CodeYardApplication app;

    @Before
    public void setUp() {
        // The servers must be up before anything below calls them, sign-in included.
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        // Memory class 48 with 1 GiB of RAM; without it openFromSplash throws, since it only
        // accepts the splash opening IslandFallbackActivity_.
        FallbackScreen.lowEndDevice();
    }

    @After
    public void tearDown() {
        // Runs after every test, so each test starts its own servers.
        AppRun.stop(servers);
    }

    /** A registered user past the tutorial, as after its skip button. */
    private User signedIn() {
        // Passing true sets the tutorial flags in the login request, and done() below marks the
        // local TutorialManager finished as well.
        User user = IslandScreen.signInRegistered(servers, true);
        TutorialManager_.getInstance_(app).done();
        return user;
    }

    private static String title(IslandFallbackIndicatorView marker) {
        return ((TextView) marker.findViewById(R.id.title)).getText().toString();
    }

    /** The centre of the marker's badge, as a fraction of its page's size. */
    private static float[] place(IslandFallbackItemView page, IslandFallbackIndicatorView marker) {
        // The badge centre is divided by the page size; with a page 375 px wide, a centre at x =
        // 89 gives 0.237, about 178 / 750.
        View badge = marker.findViewById(R.id.root);
        return new float[]{(badge.getLeft() + badge.getWidth() / 2f) / page.getWidth(), (badge.getTop() + badge.getHeight() / 2f) / page.getHeight()};
    }

    @Test
    public void lowEndDeviceShowsTheIslandPagesWithTheirTopics() {
        User user = signedIn();
        // One won lesson before opening; the first page is then expected to read 33%.
        IslandScreen.win(11);

        FallbackScreen home = FallbackScreen.openFromSplash(null);

        // The adapter is expected to hold four island pages.
        assertEquals(4, home.list().getAdapter().getItemCount());
        IslandFallbackItemView first = home.page(0);
        assertEquals(Arrays.asList("Greetings", "33%"), AppRun.texts(first));
        // the table's point (178, 300) on a page drawn for 750 x 600
        assertEquals(178 / 750f, place(first, FallbackScreen.markers(first).get(0))[0], 0.01f);
        assertEquals(300 / 600f, place(first, FallbackScreen.markers(first).get(0))[1], 0.01f);
        // The second page carries no markers at all.
        assertTrue(FallbackScreen.markers(home.page(1)).isEmpty());
        IslandFallbackItemView last = home.page(3);
        assertEquals(Arrays.asList("Family", "0%"), AppRun.texts(last));
        assertEquals(90 / 750f, place(last, FallbackScreen.markers(last).get(0))[0], 0.01f);
        assertEquals(String.valueOf(user.getVirtualCash()), ((TextView) home.activity.findViewById(R.id.coins)).getText().toString());
        // The HUD shows coins equal to the user's virtual cash and a star count of 3 out of 15.
        assertEquals("3/15", ((TextView) home.activity.findViewById(R.id.stars)).getText().toString());
    }

    @Test
    public void deviceKindRule() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 shifted left by 20 is 2048 MiB, 2 GiB in bytes.
        memory.totalMem = 2048L << 20;
        shadowOf(manager).setMemoryInfo(memory);
        // With 2 GiB, memory class 64 counts as low-end and 65 does not.
        shadowOf(manager).setMemoryClass(64);
        assertTrue(app.isLowEndDevice());
        shadowOf(manager).setMemoryClass(65);
        assertFalse(app.isLowEndDevice());
        // The memory class stays 65 from above, so only the total changes; 511 MiB alone makes the
        // device low-end.
        memory.totalMem = 511L << 20;
        shadowOf(manager).setMemoryInfo(memory);
        assertTrue(app.isLowEndDevice());
    }

    @Test
    public void tappingMarkersOpensTopicGrammarNoticeOrMap() {
        signedIn();
        IslandScreen.win(900);
        IslandScreen.win(31);
        IslandScreen.win(32);
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        // Cancels whatever dialog the home shows on opening, so the taps below reach the markers.
        IslandScreen.dismissMessage();

        AppRun.tap(home.marker("Breakfast"));
        // started() settles for 300 ms and then takes the next started intent off the queue, so
        // later checks see only newer starts.
        Intent topic = home.started();
        assertEquals(LessonListActivity_.class.getName(), topic.getComponent().getClassName());
        assertEquals(LessonListActivity.Mode.THEMATIC_LESSONS, topic.getSerializableExtra("mode"));
        assertEquals(1, topic.getIntExtra("id", -1));
        // Pause, stop, restart and resume stand for leaving for the topic screen and coming back;
        // the pages are then awaited again.
        home.comeBack();
        home.waitForIsland();
        IslandScreen.dismissMessage();

        AppRun.tap(home.marker(home.activity.getString(R.string.indicatorGrammarText)));
        Intent grammar = home.started();
        assertEquals(LessonListActivity.Mode.GRAMMAR_LESSONS, grammar.getSerializableExtra("mode"));
        assertEquals(1, grammar.getIntExtra("level", -1));
        home.comeBack();
        home.waitForIsland();
        IslandScreen.dismissMessage();

        AppRun.tap(home.marker("Prices"));
        // A locked topic starts nothing and shows the prerequisite notice instead.
        assertNull(home.started());
        assertTrue(IslandScreen.messageTexts().contains(home.activity.getString(R.string.popup_PREREQUISITE_NOT_COMPLETED_decription)));
        IslandScreen.dismissMessage();

        AppRun.tap(home.marker("The market monster"));
        // The monster marker swaps the level map fragment into mapContainer rather than starting
        // an activity.
        AppRun.waitUntil("the level map", () -> home.activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer) instanceof LevelListFragment);
    }

    @Test
    public void okOnTheLockedTopicsNoticeAfterALevelUpOnlyClosesIt() {
        signedIn();
        IslandScreen.win(900);
        // seven lessons of 30 points: level 2, whose message the server gives the home next
        for (int i = 0; i < 6; i++) {
            IslandScreen.win(31);
        }
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        AppRun.waitUntil("the level-up message", () -> IslandScreen.messageTexts().contains("Congratulations, you reached level 2!"));
        // The marker is looked up while the level-up message is still up, and only then is the
        // message dismissed.
        View prices = home.marker("Prices");
        IslandScreen.dismissMessage();

        AppRun.tap(prices);
        String notice = home.activity.getString(R.string.popup_PREREQUISITE_NOT_COMPLETED_decription);
        AppRun.waitUntil("the notice", () -> IslandScreen.messageTexts().contains(notice));
        // Pressing OK on the notice must start no activity and must take the notice away.
        AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okText));
        assertNull(home.started());
        assertFalse(IslandScreen.messageTexts().contains(notice));
    }

    private static RecyclerView openMap(FallbackScreen home) {
        // Touches the menu button, then clicks the map button inside it.
        home.menu(R.id.mapButton);
        // Waits for the map fragment and for at least one row laid out, then lets animations run
        // for a second.
        AppRun.waitUntil("the level map", () -> home.activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer) instanceof LevelListFragment
                && ((RecyclerView) home.activity.findViewById(R.id.levelRecyclerView)).getChildCount() > 0);
        AppRun.settle(1000);
        return home.activity.findViewById(R.id.levelRecyclerView);
    }

    private static void tapRow(RecyclerView rows, int island) {
        // Scrolling first is needed because findViewHolderForAdapterPosition gives null for a row
        // that is not laid out.
        rows.scrollToPosition(island);
        AppRun.settle(300);
        View row = rows.findViewHolderForAdapterPosition(island).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the row centre, 50 ms apart, so the tap goes through the list's own
        // touch handling.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(300);
    }

    @Test
    public void mapListsTheIslandsAndOpensTheChosenOne() {
        signedIn();
        IslandScreen.win(900);
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        // The home opens on map 1.
        assertEquals(1, home.island().getMapId());

        RecyclerView rows = openMap(home);
        // The level map lists 13 islands.
        assertEquals(13, rows.getAdapter().getItemCount());
        tapRow(rows, 0);
        home.waitForIsland();
        assertEquals(0, home.island().getMapId());
        // Row 0 loads map 0, whose first page shows Greetings at 0%.
        assertEquals(Arrays.asList("Greetings", "0%"), AppRun.texts(home.page(0)));

        // a locked island starts its monster lesson
        tapRow(openMap(home), 2);
        ShadowActivity.IntentForResult monster = null;
        // Polls every 50 ms of settled time for up to 20 seconds, stopping at the first activity
        // started for a result.
        for (long end = System.currentTimeMillis() + 20000; monster == null && System.currentTimeMillis() < end; AppRun.settle(50)) {
            monster = shadowOf(home.activity).getNextStartedActivityForResult();
        }
        assertEquals(ContentActivity_.class.getName(), monster.intent.getComponent().getClassName());
        assertEquals(GameActivity.LEVELUP_MONSTER, monster.requestCode);
        // The result request carries the LEVELUP_MONSTER code and lesson 901.
        assertEquals(901, ((LessonDTO) monster.intent.getSerializableExtra("lesson")).getId());
    }

    @Test
    public void backClosesTheMapAndTheDailyLessonsBeforeAskingToLeave() {
        signedIn();
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        openMap(home);
        // First back press: closes the map and brings the island pages back.
        home.activity.onBackPressed();
        home.waitForIsland();

        // The fling drags 400 px downward over the pages, which is expected to show the daily
        // lessons.
        home.flingDown();
        assertTrue(home.activity.getDailyLessonFragment().isVisibleNow());
        // Second back press: hides the daily lessons and must not yet show the exit question.
        home.activity.onBackPressed();
        AppRun.settle(1000);
        assertFalse(home.activity.getDailyLessonFragment().isVisibleNow());
        assertFalse(IslandScreen.messageTexts().contains(home.activity.getString(R.string.exit_island)));

        // Third back press, with nothing left open: asks whether to leave.
        home.activity.onBackPressed();
        assertTrue(IslandScreen.messageTexts().contains(home.activity.getString(R.string.exit_island)));
    }

    @Test
    public void tutorialStepsSitOnTheTopicsAndItsSkipCompletesIt() {
        // Signing in with the tutorial not done lets the home start its tutorial steps.
        IslandScreen.signInRegistered(servers, false);
        FallbackScreen home = FallbackScreen.openFromSplash(null);

        AppRun.waitUntil("the tutorial's first step", () -> home.tutorialView() != null);
        BaseTutorialView first = home.tutorialView();
        assertTrue(first instanceof Number2TutorialView);
        View greetings = home.marker("Greetings");
        int[] at = new int[2];
        greetings.getLocationOnScreen(at);
        // The step's point is expected at the marker's screen position plus half its measured
        // height, on both x and y.
        int radius = greetings.getMeasuredHeight() / 2;
        assertEquals(at[0] + radius, first.getPoint().x);
        assertEquals(at[1] + radius, first.getPoint().y);
        // Dismissing the first step must lead to the Number5 step, pointing at the same marker x.
        first.findViewById(R.id.dismiss).performClick();
        AppRun.waitUntil("the next step", () -> home.tutorialView() instanceof Number5TutorialView);
        assertEquals(at[0] + radius, home.tutorialView().getPoint().x);

        // first() searches only views that are shown, so a hidden skip button is not clicked.
        FallbackScreen.first(home.activity.getWindow().getDecorView(), TutorialSkipButtonView.class).performClick();
        // Skipping is complete only once the app's user reports tutorial success from the server.
        AppRun.waitUntil("the tutorial done on the server", () -> app.getUser().isTutorialSuccess());
        home.waitForIsland();
        assertEquals(TutorialManager.State.DONE, TutorialManager_.getInstance_(app).getCurrentState());
        assertNull(home.tutorialView());
    }

    @Test
    public void aStoredStepOnTheFourthPageScrollsThereOnStart() {
        IslandScreen.signInRegistered(servers, false);
        // The stored state is set before opening, so the home starts at that step.
        TutorialManager_.getInstance_(app).setCurrentState(TutorialManager.State.ISLAND_0_9);
        FallbackScreen home = FallbackScreen.openFromSplash(null);

        AppRun.waitUntil("the step on the fourth page", () -> home.tutorialView() instanceof Number21TutorialView
                && home.list().findViewHolderForAdapterPosition(3) != null && home.list().findViewHolderForAdapterPosition(3).itemView.isShown());
        // The marker's first child is its tappable part, the same one marker() returns.
        View family = FallbackScreen.markers((IslandFallbackItemView) home.list().findViewHolderForAdapterPosition(3).itemView).get(0).getChildAt(0);
        int[] at = new int[2];
        family.getLocationOnScreen(at);
        assertEquals(at[0] + family.getMeasuredHeight() / 2, home.tutorialView().getPoint().x);
    }

    @Test
    public void openKeysFromTheSplashOpenTheirScreenOnce() {
        signedIn();
        // Each splash open key paired with the activity class it must start.
        Object[][] keys = {{SplashActivity.OPEN_SHOP_KEY, ShopActivity_.class}, {SplashActivity.OPEN_INVITE_KEY, ContactListActivity_.class},
                {SplashActivity.OPEN_LESSON_KEY, ContentStartActivity_.class}, {SplashActivity.OPEN_PROFILE_KEY, NewProfileActivity_.class},
                {SplashActivity.OPEN_EXPRESSION_LEARNER_KEY, ExpressionLearnerActivity_.class},
                {SplashActivity.OPEN_FREE_SHOP_ITEMS_KEY, ShopFreeItemsActivity_.class}, {SplashActivity.OPEN_START_PRACTICE_KEY, ContentActivity_.class}};
        for (Object[] key : keys) {
            Intent splash = SplashActivity_.intent(app).get();
            // The key travels in the splash intent's data as the openKey query parameter, with
            // lessonId 11.
            splash.setData(Uri.parse("test://open?openKey=" + key[0] + "&lessonId=11"));
            FallbackScreen home = FallbackScreen.openFromSplash(splash);
            assertEquals(((Class<?>) key[1]).getName(), home.started().getComponent().getClassName());
            home.comeBack();
            home.waitForIsland();
            // After coming back nothing new is started, so each key opens its screen once.
            assertNull(home.started());
            // Each home is destroyed before the next key's run opens a new one.
            home.controller.pause().stop().destroy();
        }
    }
}
