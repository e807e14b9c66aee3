/*
 * Runs each exercise type of the every-exercise lesson as its own test, once with a right answer
 * and once with a wrong one. answered() skips through the lesson's pages to the first exercise of
 * this run's type, answers it and copies the results that this answer added to the activity's
 * result list into reported, which both tests then check.
 */
package com.application.xeropan.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.application.xeropan.AppRun;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.models.tests.TestResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import server.Servers;

/**
 * Each exercise type of the lesson that holds them all, answered through its own views: a right
 * answer is correct and reports only right results, a wrong one reports a wrong result.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ExerciseTypeTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "type {0}")
    public static List<Object[]> types() {
        // Sixteen exercise type numbers; the runner builds one instance of the class per number
        // and names each run after it.
        return Arrays.asList(new Object[][]{{2}, {16}, {18}, {12}, {17}, {9}, {8}, {3}, {10}, {1}, {4}, {7}, {5}, {14}, {15}, {13}});
    }

    /**
     * The exercise type for this run, given by the runner through the constructor.
     */
    private final int type;
    private Servers servers;
    /** What the exercise reported to its ContentActivity through addTestResult. */
    private final List<Boolean> reported = new ArrayList<>();

    public ExerciseTypeTest(int type) {
        this.type = type;
    }

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void rightAnswerIsCorrect() {
        TestFragment exercise = answered(true);
        assertEquals(TestFragment.TestStatus.CORRECT, exercise.getStatus());
        // Checking for a non-empty list first makes sure that a missing report cannot count as
        // having no wrong result.
        assertFalse(reported.isEmpty());
        assertFalse(reported.contains(false));
    }

    @Test
    public void wrongAnswerIsReportedAsWrong() {
        answered(false);
        assertTrue(reported.contains(false));
    }

    private TestFragment answered(boolean right) {
        LessonScreen screen = LessonScreen.fromStartScreen(LessonPlayTest.EVERY_EXERCISE);
        // Skips page by page until the page is an exercise whose test type equals this run's type.
        while (!(screen.page() instanceof TestFragment) || ((TestFragment) screen.page()).getTest().getTestType() != type) {
            screen.skip();
        }
        // The activity's own result list, read by field name; its size before the answer marks
        // where this answer's results begin.
        List<TestResultModel> results = LessonScreen.field(screen.activity, "testResultLists");
        int before = results.size();
        TestFragment exercise = screen.answer(right);
        assertTrue(exercise.isSolved());
        // Only the results added after the answer are copied, so results from earlier pages of the
        // lesson can never reach reported.
        results.subList(before, results.size()).forEach(result -> reported.add(result.isResult()));
        return exercise;
    }
}
