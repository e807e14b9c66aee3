/*
 * Exercises the island screen's level map, its comic book and its tutorial steps through
 * Robolectric against local API servers started and stopped around each test. The helpers find the
 * map fragment by tag and the comic by its container, open the map from the HUD and wait for its
 * rows, and scroll a row into place by adapter position before tapping it or reading its points.
 * Tests sign in as a registered user, open the island from the splash through IslandScreen, and
 * check row texts, the activity a tap starts, the result handling that leads to the next island,
 * and tutorial states and server settings.
 */
package com.application.xeropan.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.LevelListFragment;
import com.application.xeropan.R;
import com.application.xeropan.fragments.comicbook.ComicBookFragment;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.island.IslandScreen;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.views.tutorial.Number28TutorialView;
import com.application.xeropan.views.tutorial.Number40TutorialView;
import com.application.xeropan.views.tutorial.Number41TutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

import server.Servers;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class LevelMapTest {

    /**
     * Started in setUp and stopped in tearDown; setUp signs no user in, each test does so itself.
     */
    private Servers servers;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        IslandScreen.highEndDevice();
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    private static LevelListFragment map(IslandScreen island) {
        Fragment map = island.activity.getSupportFragmentManager().findFragmentByTag("map_fragment_tag");
        // A fragment still in the manager but no longer added counts as absent, so waits for
        // map(island) == null pass once the map is removed.
        return map instanceof LevelListFragment && map.isAdded() ? (LevelListFragment) map : null;
    }

    /** Opens the level map from the HUD and waits for its rows. */
    private static RecyclerView openMap(IslandScreen island) {
        island.menu(R.id.mapButton);
        // The map is looked up again on every poll, since it may not exist yet while it opens.
        AppRun.waitUntil("the level map", () -> map(island) != null && map(island).getView() != null
                && map(island).getView().findViewById(R.id.levelRecyclerView).isShown()
                && ((RecyclerView) map(island).getView().findViewById(R.id.levelRecyclerView)).getChildCount() > 0);
        AppRun.settle(1000);
        return map(island).getView().findViewById(R.id.levelRecyclerView);
    }

    private static View row(RecyclerView rows, int island) {
        // Scrolling then settling lets the row be bound; findViewHolderForAdapterPosition returns
        // null for a position that is not laid out, hence the scroll first.
        rows.scrollToPosition(island);
        AppRun.settle(300);
        return rows.findViewHolderForAdapterPosition(island).itemView;
    }

    /** A finger tap on the island's row. */
    private static void tapRow(RecyclerView rows, int island) {
        // Unlike a child index, island is an adapter position, so a row off screen can be tapped
        // once row() scrolls it in.
        View row = row(rows, island);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(300);
    }

    private static String points(RecyclerView rows, int island) {
        return ((TextView) row(rows, island).findViewById(R.id.levelPoint)).getText().toString();
    }

    private void signedIn() {
        // Marking the tutorial done keeps its steps off the island and the map for the tests that
        // call this.
        IslandScreen.signInRegistered(servers, true);
        TutorialManager_.getInstance_(RuntimeEnvironment.getApplication()).done();
    }

    @Test
    public void levelMapListsTheIslandsProgressAndOpensAnOpenIsland() {
        signedIn();
        // With these two wins recorded before the splash, the island opens with a BREAKFAST topic
        // and the second map row reads "3 / 12".
        IslandScreen.win(900);
        IslandScreen.win(31);
        IslandScreen island = IslandScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        assertTrue(island.topicNames().contains("BREAKFAST"));

        RecyclerView rows = openMap(island);
        // Each points() call scrolls to its row first, so rows are read in any order.
        assertEquals(13, rows.getAdapter().getItemCount());
        assertEquals("0 / 15", points(rows, 0));
        assertEquals("3 / 12", points(rows, 1));
        assertEquals(island.activity.getString(R.string.mapName_island_1), ((TextView) row(rows, 1).findViewById(R.id.levelTitle)).getText().toString());

        tapRow(rows, 0);
        // Tapping an open island closes the map and loads that island, whose topics then replace
        // the ones seen before.
        AppRun.waitUntil("the map closed", () -> map(island) == null);
        island.waitForIsland();
        assertEquals(Arrays.asList("FAMILY", "GREETINGS"), island.topicNames());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts are measured: the title bar shrinks a long title
    public void aWonMonsterLessonShowsTheComicBookAndThenTheNextIsland() {
        signedIn();
        IslandScreen island = IslandScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        RecyclerView rows = openMap(island);

        // an island whose level test the server lacks: its message, and nothing starts
        tapRow(rows, 5);
        AppRun.waitUntil("the server's message", () -> IslandScreen.messageTexts().contains("There is no level test for this island yet."));
        assertNull(shadowOf(island.activity).getNextStartedActivityForResult());
        IslandScreen.dismissMessage();

        tapRow(rows, 1);
        ShadowActivity.IntentForResult monster = null;
        // The monster lesson starts only after a server round trip, so the start queue is polled
        // every 50 ms of settling for up to 20 seconds of wall time.
        for (long end = System.currentTimeMillis() + 20000; monster == null && System.currentTimeMillis() < end; AppRun.settle(50)) {
            monster = shadowOf(island.activity).getNextStartedActivityForResult();
        }
        assertEquals(ContentActivity_.class.getName(), monster.intent.getComponent().getClassName());
        // The request code routes the later result back as a level-up monster; the lesson id is
        // read from the serialized LessonDTO extra.
        assertEquals(GameActivity.LEVELUP_MONSTER, monster.requestCode);
        LessonDTO lesson = (LessonDTO) monster.intent.getSerializableExtra("lesson");
        assertEquals(900, lesson.getId());

        // the monster lesson opens under its long title
        ShadowChoreographer.setPaused(true);
        ContentActivity play = (ContentActivity) AppRun.launch(monster.intent);
        AppRun.waitUntil("the monster lesson's pages", () -> play.getmAdapter() != null && play.findViewById(R.id.main).isShown());
        assertTrue(AppRun.texts(play).contains("The gatekeeper of Welcome Island"));
        ShadowChoreographer.setPaused(false);

        // the lesson is played and won: its result goes to the server, the screen answers 200
        island.controller.pause();
        IslandScreen.win(lesson.getId());
        shadowOf(island.activity).receiveResult(monster.intent, ContentActivity.TEST_SUCCESS, new android.content.Intent());
        island.controller.resume();

        // Alpha 1 on the next button and a zero translationY on every slide mean the comic's entry
        // animations have finished, not merely started.
        AppRun.waitUntil("the comic's next button", () -> comic(island) != null && comic(island).getView().findViewById(R.id.nextButton).isShown()
                && comic(island).getView().findViewById(R.id.nextButton).getAlpha() == 1f);
        View panels = comic(island).getView();
        for (int slide : new int[]{R.id.slide1, R.id.slide2, R.id.slide3, R.id.slide4}) {
            assertTrue(panels.findViewById(slide).isShown());
            assertEquals(0f, panels.findViewById(slide).getTranslationY(), 0.01f);
        }

        panels.findViewById(R.id.nextButton).performClick();
        // The next island is reached once the scene exists and its topics include BREAKFAST; by
        // then the comic and the map must both be gone.
        AppRun.waitUntil("the next island", () -> island.scene() != null && island.topicNames().contains("BREAKFAST"));
        island.waitForIsland();
        assertNull(comic(island));
        assertNull(map(island));
    }

    @Test
    public void levelMapTutorialStepsEndTheTutorialOnTheServer() {
        User user = IslandScreen.signInRegistered(servers, true);
        IslandScreen island = IslandScreen.openFromSplash(null);
        TutorialManager tutorial = TutorialManager_.getInstance_(RuntimeEnvironment.getApplication());
        island.openMenu();
        // Opening the menu while the tutorial is not done shows the menu step; dismissing it moves
        // the state to LEVEL_LIST_1.
        AppRun.waitUntil("the menu step", () -> island.tutorialView() instanceof Number28TutorialView);
        island.tutorialView().findViewById(R.id.dismiss).performClick();
        AppRun.waitUntil("the menu step gone", () -> island.tutorialView() == null);
        assertEquals(TutorialManager.State.LEVEL_LIST_1, tutorial.getCurrentState());

        island.activity.findViewById(R.id.mapButton).performClick();
        AppRun.waitUntil("the first map step", () -> island.tutorialView() instanceof Number40TutorialView);
        android.graphics.Point at = island.tutorialView().getPoint();
        // Only a down event is sent, at the step's point; the step acts on it by itself, choosing
        // the island and closing the map.
        island.tutorialView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        AppRun.waitUntil("the chosen island", () -> map(island) == null && island.scene() != null);
        // The server's setting, not only the local state, must record the end of the tutorial
        // flow.
        AppRun.waitUntil("the tutorial's end on the server", () -> "true".equals(user.getSettings().get("tutorial_flow_end")));
        assertEquals(TutorialManager.State.LEVEL_LIST_2, tutorial.getCurrentState());
        island.waitForIsland();

        openMap(island);
        AppRun.waitUntil("the second map step", () -> island.tutorialView() instanceof Number41TutorialView);
        // Clicking the step's root ends the last map step; the server records the level jump and
        // the local state becomes DONE.
        island.tutorialView().findViewById(R.id.root).performClick();
        AppRun.waitUntil("the level jump step done on the server", () -> "true".equals(user.getSettings().get("tutorial_level_jump_completed")));
        assertEquals(TutorialManager.State.DONE, tutorial.getCurrentState());
        assertNull(island.tutorialView());
    }

    private static ComicBookFragment comic(IslandScreen island) {
        // Found by the comic layer's container id rather than by tag, and counted only once its
        // view exists.
        Fragment comic = island.activity.getSupportFragmentManager().findFragmentById(R.id.comicBookLayer);
        return comic instanceof ComicBookFragment && comic.getView() != null ? (ComicBookFragment) comic : null;
    }
}
