/*
 * Tests the help bar of the first TestType2 exercise in the every-exercise lesson. item() opens
 * the bar from the exercise's help button and finds a row by its text, help() also taps that row,
 * and helpText() reads what the exercise then shows. A single test goes through the rows in order:
 * how the exercise works, lesson content, grammar bought with coins, and the correct answer, which
 * only becomes tappable after a wrong answer and can be used once.
 */
package com.application.xeropan.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.tests.fragments.TestType2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Servers;
import server.User;

/**
 * The help bar of an exercise (BottomBarView in the bottom sheet, opened from the exercise's help
 * button): how the exercise works, the lesson's content, grammar help bought with coins, and the
 * correct answer offered after a wrong one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HelpBarTest {
    private Servers servers;
    private User user;
    /**
     * Set by the test itself, because the helpers below need the lesson screen it opened.
     */
    private LessonScreen screen;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        // The server's user record, kept to compare the coin balance before and after buying
        // grammar help.
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** Opens the help bar from the exercise's help button and finds the item with the title. */
    private View item(String title) {
        // Opens the bar again on every call, so each lookup sees the rows as they are now.
        screen.page().getView().findViewById(R.id.helpButton).performClick();
        screen.settle(300);
        RecyclerView items = screen.activity.findViewById(R.id.recyclerView);
        // Only the rows currently laid out as children of the RecyclerView are searched.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppRun.texts(items.getChildAt(i)).contains(title)) {
                return items.getChildAt(i);
            }
        }
        // The failure message lists every text in the bar to show which rows were there.
        throw new AssertionError("no " + title + " in the help bar: " + AppRun.texts(items));
    }

    private void help(String title) {
        View item = item(title);
        // Fails with the title in the message if the row has no click listener.
        assertTrue(title + " can be tapped", item.hasOnClickListeners());
        item.performClick();
        screen.settle(1000);
    }

    private String helpText() {
        return ((TextView) screen.page().getView().findViewById(R.id.helpText)).getText().toString();
    }

    @Test
    public void helpBarExplainsShowsContentSellsGrammarAndGivesTheCorrectAnswer() {
        screen = LessonScreen.fromStartScreen(LessonPlayTest.EVERY_EXERCISE);
        screen.skipTo(TestType2.class);
        TestFragment exercise = (TestFragment) screen.page();
        // The row exists before a wrong answer but cannot be tapped yet.
        assertFalse("no correct answer before a wrong one", item("Correct answer").hasOnClickListeners());

        help("How this exercise works");
        assertEquals("Tap the card with the right answer, then check.", helpText());
        screen.activity.onBackPressed();
        screen.settle(1000);
        // Leaving the help with back restores the exercise's checker to NEXT.
        assertEquals(TestFragment.CheckerState.NEXT, exercise.getCheckerState());

        help("Lesson content");
        assertTrue(helpText(), helpText().contains("Every kind of exercise on greetings."));
        screen.activity.onBackPressed();
        screen.settle(1000);

        int coins = user.getVirtualCash();
        help("Grammar");
        AppRun.waitUntil("the grammar help", () -> helpText().contains("When you leave, say goodbye."));
        // Grammar help costs 10 coins, taken from the server's user record, which is checked after
        // the help text has loaded.
        assertEquals(coins - 10, user.getVirtualCash());
        screen.activity.onBackPressed();
        screen.settle(1000);

        screen.answer(false);
        assertEquals(TestFragment.TestStatus.INCORRECT_NO_FIXED, exercise.getStatus());
        // After the wrong answer, the help button's label shows a count of 2.
        assertEquals("Help (2)", ((TextView) exercise.getView().findViewById(R.id.helpButton)).getText().toString());
        help("Correct answer");
        // Using the correct-answer help changes the status from INCORRECT_NO_FIXED to
        // INCORRECT_FIXED.
        assertEquals(TestFragment.TestStatus.INCORRECT_FIXED, exercise.getStatus());
        assertFalse("the correct answer is given once", item("Correct answer").hasOnClickListeners());
    }
}
