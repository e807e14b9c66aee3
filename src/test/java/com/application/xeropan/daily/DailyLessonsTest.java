/*
 * Robolectric test of the daily lesson list, run against test servers with a registered user. The
 * test opens the list from the home menu and taps the single row with raw touch events. It then
 * checks the lesson start intent and plays the lesson's start screen into the lesson. While the
 * home activity is stopped, it wins the lesson on the server and hands back an OK result, then
 * resumes and checks that the earned stars show. Finally it closes the list and checks that the
 * HUD works again.
 */
package com.application.xeropan.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentStartActivity_;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fallback.FallbackScreen;
import com.application.xeropan.fragments.DailyLessonListFragment;
import com.application.xeropan.island.IslandScreen;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import server.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DailyLessonsTest {
    private Servers servers;

    @Before
    public void setUp() {
        // Each test gets its own servers, and tearDown stops them.
        servers = AppRun.startServers();
        AppRun.playableMedia();
        FallbackScreen.lowEndDevice();
        IslandScreen.signInRegistered(servers, true);
        TutorialManager_.getInstance_(RuntimeEnvironment.getApplication()).done();
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts are measured: the title bar shrinks a long title
    public void listOpensALessonAndTakesItsResultBack() {
        FallbackScreen home = FallbackScreen.openFromSplash(null);
        IslandScreen.dismissMessage();
        home.menu(R.id.dailyLessonButton);
        RecyclerView rows = home.activity.findViewById(R.id.dailyLessonRecyclerView);
        // The day offers exactly one lesson, so the list must show one child.
        AppRun.waitUntil("the day's lessons", () -> rows.isShown() && rows.getChildCount() == 1);
        AppRun.settle(500);
        View row = rows.getChildAt(0);
        assertTrue(AppRun.texts(row).contains("Daily lesson: hello again"));
        // A translucent first star means the lesson has not been won yet.
        assertTrue(row.findViewById(R.id.star1).getAlpha() < 1f);

        long time = SystemClock.uptimeMillis();
        // The centre of the row is computed from the row's own bounds, which are relative to the
        // RecyclerView, so the point is in the coordinate space that rows.dispatchTouchEvent
        // expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP come 50 ms apart at the same point, so the list sees a short tap rather than
        // a long press or a scroll.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(300);
        ShadowActivity.IntentForResult lesson = shadowOf(home.activity).getNextStartedActivityForResult();
        assertEquals(ContentStartActivity_.class.getName(), lesson.intent.getComponent().getClassName());
        // The lesson is started for a result with the list fragment's request code, and the lesson
        // id 501 travels as the "lessonId" extra.
        assertEquals(DailyLessonListFragment.DAILY_LESSON_REQUEST, lesson.requestCode);
        assertEquals(501, lesson.intent.getIntExtra("lessonId", 0));

        // its start screen, under a title that the title bar shrinks, starts the lesson
        ShadowChoreographer.setPaused(true); // its big button pulses for ever: frames come as the clock moves
        Activity start = AppRun.launch(lesson.intent);
        AppRun.waitUntil("the start screen", () -> AppRun.texts(start).contains("Daily lesson: hello again") && start.findViewById(R.id.bigGreenButton) != null);
        AppRun.tap(start.findViewById(R.id.bigGreenButton));
        // The big button must lead into ContentActivity, whose pages are awaited next.
        ContentActivity play = (ContentActivity) AppRun.follow(start);
        AppRun.waitUntil("the lesson's pages", () -> play.getmAdapter() != null && play.findViewById(R.id.main).isShown());

        // the lesson is played and won; its screen gives the result back
        home.controller.pause().stop();
        IslandScreen.win(501);
        // Handing back RESULT_OK with the original intent lets the list reload after the restart.
        shadowOf(home.activity).receiveResult(lesson.intent, Activity.RESULT_OK, null);
        home.controller.restart().resume();
        // A fully opaque second star proves that the reloaded row reflects the win on the server.
        AppRun.waitUntil("the lesson's stars", () -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.star2).getAlpha() == 1f);
        assertTrue(home.activity.getDailyLessonFragment().isVisibleNow());

        // Back closes the list without leaving the home activity.
        home.activity.onBackPressed();
        AppRun.settle(1000);
        assertFalse(home.activity.getDailyLessonFragment().isVisibleNow());

        // the HUD is back: a finger on the coins opens the shop
        shadowOf(home.activity).clearNextStartedActivities();
        AppRun.tap(home.activity.findViewById(R.id.xcHud));
        assertEquals(ShopActivity_.class.getName(), shadowOf(home.activity).getNextStartedActivity().getComponent().getClassName());
    }
}
