/*
 * Plays lessons built by the server through LessonScreen, against test servers started with a
 * signed-in user before each test and stopped after it. The first test plays a lesson's word
 * practice, then checks the result code and that each of its words has become ACTIVE. The second
 * reaches practice through the HUD's buttons and checks that the user's coins grow by one for each
 * exercise played.
 */
package com.application.xeropan.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.enums.ExpressionStatus;
import com.application.xeropan.models.enums.LessonType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Servers;
import server.User;

/**
 * Lessons made by the API server: the word practice of a lesson (getExpressionExerciseForLesson)
 * and the island's practice started from the HUD (getRandomExercise), each played to its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PracticeTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown; user is the signed-in account
     * whose coins the HUD test reads.
     */
    private Servers servers;
    private User user;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void wordPracticeOfALessonTeachesItsWords() {
        // as the lesson start screen starts it
        LessonScreen screen = LessonScreen.open(ContentActivity_.intent(RuntimeEnvironment.getApplication())
                .lessonType(LessonType.LESSON_EXPRESSION_EXERCISE).startFromContentStart(true).id(LessonPlayTest.EVERY_EXERCISE).get());
        // The word practice of the EVERY_EXERCISE lesson must hold exactly six exercises, all
        // answered right.
        assertEquals(6, screen.playRight());
        // The result code is polled because it is set only once the last exercise is done.
        AppRun.waitUntil("the result", () -> shadowOf(screen.activity).getResultCode() == ContentActivity.TEST_SUCCESS);
        // The lesson is fetched again after playing, so the statuses checked are the server's
        // current ones.
        for (ExpressionDTO word : LessonScreen.lesson(LessonPlayTest.EVERY_EXERCISE).getExpressions()) {
            assertEquals(word.getExpression(), ExpressionStatus.ACTIVE, word.getStatus());
        }
    }

    @Test
    public void practiceFromTheHudPlaysTheIslandsExercises() {
        Activity island = AppRun.follow(AppRun.launch(SplashActivity_.intent(RuntimeEnvironment.getApplication()).get()));
        // Both buttons must be ready: the practice button must exist and the lesson button must be
        // shown. The lesson button is pressed first, then practice after a one-second settle.
        AppRun.waitUntil("the HUD", () -> island.findViewById(R.id.practiceButton) != null && island.findViewById(R.id.lessonButton).isShown());
        island.findViewById(R.id.lessonButton).performClick();
        AppRun.settle(1000);
        island.findViewById(R.id.practiceButton).performClick();
        LessonScreen screen = LessonScreen.shown((ContentActivity) AppRun.follow(island));

        // Coins are read before playing, and each right exercise must add one: four exercises turn
        // 100 coins into 104.
        int coins = user.getVirtualCash();
        int exercises = screen.playRight();
        assertTrue(exercises > 0);
        AppRun.waitUntil("the server's result", () -> user.getVirtualCash() == coins + exercises);
    }
}
