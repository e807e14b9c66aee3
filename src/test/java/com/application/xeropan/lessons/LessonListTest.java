/*
 * Drives the island's lesson list screen through Robolectric against local API servers that each
 * test starts and stops, with a user signed in before every test. The static helpers open the list
 * in a given mode and wait for its rows, tap a row at its centre, fetch a topic id from the server
 * as the island screen does, and find and touch tutorial overlays; the public ones can be used by
 * other tests. Each test then checks the texts on screen, the activity the list starts, the
 * tutorial state, or the user's coins as the server holds them.
 */
package com.application.xeropan.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ContentStartActivity_;
import com.application.xeropan.LessonListActivity;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.views.tutorial.BaseTutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import retrofit.Callback;
import server.Servers;
import server.User;

/**
 * The lesson lists of an island (a topic's lessons, the island's grammar) against the API server:
 * the rows, a tap on a row, and buying the whole list with coins.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonListTest {
    /**
     * Started anew in setUp and stopped in tearDown, so no server state carries from one test to
     * the next.
     */
    private Servers servers;
    private User user;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        // The user the servers hold for this run; the purchase tests read its coins from here
        // rather than from the screen.
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** The list as GameScene and the fallback island open it, shown once its entry animation ran. */
    static LessonListActivity open(LessonListActivity.Mode mode, int id) {
        // The same value goes in as both id and level; the wait then needs the recycler shown and
        // holding at least one row.
        LessonListActivity list = (LessonListActivity) AppRun.launch(LessonListActivity_.intent(RuntimeEnvironment.getApplication())
                .mode(mode).id(id).level(id).get());
        RecyclerView rows = list.findViewById(R.id.lessonsRecyclerView);
        AppRun.waitUntil("the list", () -> rows.isShown() && rows.getChildCount() > 0);
        AppRun.settle(600);
        return list;
    }

    /** A finger's tap on the list's row. */
    static void tapRow(LessonListActivity list, int index) {
        RecyclerView rows = list.findViewById(R.id.lessonsRecyclerView);
        // getChildAt counts the views now laid out, not adapter positions, so index names a
        // visible row and matches a position only while the list rests at its top.
        View row = rows.getChildAt(index);
        long t = SystemClock.uptimeMillis();
        // Row bounds are in the RecyclerView's own coordinates, the same space dispatchTouchEvent
        // on it expects, so the centre is hit without offsets.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at one point read as a tap, not a drag or a long press.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(500);
    }

    /** The id of the island's first topic, as the island screen gets it. */
    static int firstTopic(int island) {
        // AppRun.call hands the callback to the service and returns the server's answer; the first
        // thematic of that answer is taken, so an island with no topics fails at get(0).
        IslandDTO dto = AppRun.call("the island", cb -> WebServerService_.getInstance_(RuntimeEnvironment.getApplication()).getThematicsByLevel(island, cb));
        return dto.getThematics().get(0).getId();
    }

    /** The tutorial step laid over the screen, or null. */
    public static BaseTutorialView tutorial(View view) {
        if (view instanceof BaseTutorialView) {
            return (BaseTutorialView) view;
        }
        // Depth-first: the loop condition re-checks the instanceof on every pass, so a leaf view
        // runs no iterations, and the first match in child order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BaseTutorialView found = tutorial(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger on the tutorial step's highlight, once its text is shown. */
    public static void touchTutorial(Activity activity, int text) {
        // Waiting on the text rather than on the view lets the step finish appearing before its
        // point is read.
        AppRun.waitUntil("the tutorial's text", () -> AppRun.texts(activity).contains(activity.getString(text)));
        AppRun.settle(500);
        BaseTutorialView step = tutorial(activity.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // getPoint gives the highlight's spot in the step view's own coordinates, which is where
        // the tap is dispatched.
        step.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, step.getPoint().x, step.getPoint().y, 0));
        step.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, step.getPoint().x, step.getPoint().y, 0));
        AppRun.settle(1000);
    }

    /** The dialog's button with this text, clicked. */
    static void press(Dialog dialog, String text) {
        // AppRun.click looks the button up by its text under the dialog's decor view, so the text
        // must be exactly what the button shows.
        AppRun.click(dialog.getWindow().getDecorView(), text);
        AppRun.settle(300);
    }

    @Test
    public void topicListOpensTheLessonStartScreen() {
        LessonListActivity list = open(LessonListActivity.Mode.THEMATIC_LESSONS, firstTopic(0));
        // The header texts come first, then each lesson's number and title; the topic list shows
        // no progress counts, unlike the grammar list below.
        assertEquals(Arrays.asList("Greetings", "100", "1", "Saying hello", "2", "Being polite", "3", "Greetings review"),
                AppRun.texts(list));

        tapRow(list, 2);  // the review is locked until the lessons before it are solved
        assertNull(shadowOf(list).getNextStartedActivity());

        tapRow(list, 0);
        // The start screen is opened for a result, so it is read from the for-result queue; a
        // plain getNextStartedActivity would not show it.
        ShadowActivity.IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ContentStartActivity_.class.getName(), start.intent.getComponent().getClassName());
        // 11 and 12341 are the lesson id and request code the list is expected to pass for the
        // first row.
        assertEquals(11, start.intent.getIntExtra("lessonId", 0));
        assertEquals(12341, start.requestCode);
    }

    @Test
    public void anOverallLessonOpensTheLessonItself() {
        LessonListActivity list = open(LessonListActivity.Mode.GRAMMAR_LESSONS, 0);
        // Each grammar row adds a progress text such as "0 / 2" after its title.
        assertEquals(Arrays.asList("Grammar", "100", "1", "To be: am, is, are", "0 / 2", "2", "Questions with do", "0 / 2",
                "3", "Grammar review", "0 / 2"), AppRun.texts(list));
        tapRow(list, 2);
        // Index 2 is the third child row; here it starts the lesson's content directly, with no
        // start screen and no result request.
        Intent lesson = shadowOf(list).getNextStartedActivity();
        assertEquals(ContentActivity_.class.getName(), lesson.getComponent().getClassName());
        assertEquals(LessonType.GRAMMAR_OVERALL_LESSON, lesson.getSerializableExtra("lessonType"));
        assertEquals(307, lesson.getIntExtra("id", 0));
    }

    @Test
    public void theListsTutorialLeadsIntoTheFirstLesson() {
        // where the island's tutorial leaves it
        TutorialManager_.getInstance_(RuntimeEnvironment.getApplication()).setCurrentState(TutorialManager.State.LESSON_LIST_1);
        // Set before the list opens so that its tutorial begins at the list's first step.
        LessonListActivity list = open(LessonListActivity.Mode.THEMATIC_LESSONS, firstTopic(0));
        touchTutorial(list, R.string.tutorial_number_6);
        // The two steps must be touched in this order; touching the second starts the first lesson
        // and moves the tutorial state on.
        touchTutorial(list, R.string.tutorial_number_7);
        assertEquals(11, shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("lessonId", 0));
        assertEquals(TutorialManager.State.LESSON_START_1, TutorialManager_.getInstance_(list).getCurrentState());
    }

    @Test
    public void buyAllTakesTheCoinsOnTheServer() {
        // The grammar list for island 2, where the buy-all button is expected to show.
        LessonListActivity list = open(LessonListActivity.Mode.GRAMMAR_LESSONS, 2);
        View buyAll = list.findViewById(R.id.buyAll);
        assertTrue(buyAll.isShown());

        buyAll.performClick();
        AppRun.waitUntil("the price", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("30", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price)).getText().toString());
        press(ShadowDialog.getLatestDialog(), list.getString(R.string.yes));

        // The wait needs both the button hidden and three rows laid out, so it passes only once
        // the list has redrawn after the purchase.
        AppRun.waitUntil("the list bought", () -> !buyAll.isShown() && ((RecyclerView) list.findViewById(R.id.lessonsRecyclerView)).getChildCount() == 3);
        // The server's balance after paying the 30 shown in the dialog; the screen must show the
        // same 70.
        assertEquals(70, user.getVirtualCash());
        assertTrue(AppRun.texts(list).contains("70"));
    }

    @Test
    public void withTooFewCoinsTheNoticeOpensTheShop() {
        // the coins go on every word category first, as the word learner's "buy all" spends them
        AppRun.call("the coins spent", (Callback<PurchaseDTO> cb) -> WebServerService_.getInstance_(RuntimeEnvironment.getApplication()).buyTradableContent(39999, cb));

        LessonListActivity list = open(LessonListActivity.Mode.GRAMMAR_LESSONS, 2);
        list.findViewById(R.id.buyAll).performClick();
        AppRun.waitUntil("the price", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Kept so the next wait can tell the notice from the price dialog, since getLatestDialog
        // returns whichever dialog showed last.
        Dialog price = ShadowDialog.getLatestDialog();
        press(price, list.getString(R.string.yes));
        AppRun.waitUntil("the notice", () -> ShadowDialog.getLatestDialog() != price && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You don't have enough coins.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        press(ShadowDialog.getLatestDialog(), list.getString(R.string.paymentGoToShop));
        // The balance stays 0: the refused purchase takes nothing.
        assertEquals(ShopActivity_.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, user.getVirtualCash());
    }
}
