/*
 * Tests ContentStartActivity against test servers with a user signed in by setUp. open builds the
 * activity through an ActivityController kept in screen, so tests can pause and resume that same
 * activity; it then waits for the root and the big button. started polls for the next activity
 * launched for result. The tests cover shown texts, the launch intent's extras, buying with coins,
 * links that appear after solve records a perfect result, and the handling of results with codes
 * 200, 201, 202, RESULT_OK and RESULT_CANCELED.
 */
package com.application.xeropan.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ContentStartActivity;
import com.application.xeropan.ContentStartActivity_;
import com.application.xeropan.R;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.ProfileFriendsDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import retrofit.Callback;
import server.Servers;
import server.User;

/**
 * The lesson start screen against the API server: the lesson, its skills and friends, the big
 * button that starts the lesson or buys it with coins first, the links to other lessons, and
 * what it does with the lesson's result.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentStartTest {
    private Servers servers;
    private User user;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        user = AppRun.signIn(servers);
        // frames come only as the looper's clock moves on: the big button pulses for ever, and an
        // endless animation would keep a looper that is idled until empty busy for ever
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /**
     * Controller of the screen opened last; tests use it to pause and resume that same activity.
     */
    private ActivityController<ContentStartActivity_> screen;

    ContentStartActivity open(int lessonId) {
        // setup runs create, start and resume, so the screen is already loading the lesson when
        // the wait begins.
        screen = Robolectric.buildActivity(ContentStartActivity_.class, ContentStartActivity_.intent(RuntimeEnvironment.getApplication()).lessonId(lessonId).get()).setup();
        ContentStartActivity start = screen.get();
        AppRun.waitUntil("the lesson", () -> start.findViewById(R.id.root).isShown() && start.findViewById(R.id.bigGreenButton) != null);
        AppRun.settle(1000);
        return start;
    }

    private static ShadowActivity.IntentForResult started(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The assignment inside the lambda keeps the intent as soon as one appears;
        // getNextStartedActivityForResult takes it from the queue, so each call returns the next
        // launch.
        AppRun.waitUntil("a screen started", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    @Test
    public void showsTheLessonAndItsButtonStartsIt() {
        ContentStartActivity start = open(11);
        List<String> texts = AppRun.texts(start);
        assertEquals("Saying hello", texts.get(0));
        // The lesson's title comes first, and its skills and both friends must appear among the
        // texts.
        assertTrue(texts.toString(), texts.containsAll(List.of("Skills", "+10", "+15", "Anna Clark", "Ben Turner")));

        start.findViewById(R.id.bigGreenButton).performClick();
        ShadowActivity.IntentForResult lesson = started(start);
        assertEquals(ContentActivity_.class.getName(), lesson.intent.getComponent().getClassName());
        assertEquals(ContentStartActivity.RESOLVE_LESSON, lesson.requestCode);
        assertEquals(11, ((LessonDTO) lesson.intent.getSerializableExtra("lesson")).getId());
        assertTrue(lesson.intent.getBooleanExtra("startFromContentStart", false));

        // back on the screen, the friends' results are fetched anew
        AppRun.call("a friend removed", (Callback<ProfileFriendsDTO> cb) -> WebServerService_.getInstance_(start).removeFriend(1002, cb));
        screen.pause().resume();
        AppRun.waitUntil("the friends", () -> !AppRun.texts(start).contains("Ben Turner"));
        assertTrue(AppRun.texts(start).contains("Anna Clark"));
    }

    @Test
    public void aLessonForSaleIsBoughtWithCoinsThenStarted() {
        ContentStartActivity start = open(302);
        assertEquals("20", ((TextView) start.findViewById(R.id.coinValue)).getText().toString());

        start.findViewById(R.id.bigGreenButton).performClick();
        ShadowActivity.IntentForResult lesson = started(start);
        // The price of 20 shown above leaves the user with 80 coins, so the signed-in user begins
        // with 100.
        assertEquals(80, user.getVirtualCash());
        assertEquals(302, ((LessonDTO) lesson.intent.getSerializableExtra("lesson")).getId());
        AppRun.waitUntil("the coins left", () -> AppRun.texts(start).contains("80"));
        // Once the lesson is bought, its price container is hidden.
        assertEquals(View.GONE, start.findViewById(R.id.coinContainer).getVisibility());
    }

    /** The lesson played without a mistake, sent to the server as ContentActivity sends it. */
    static void solve(int lessonId) {
        WebServerService_ server = WebServerService_.getInstance_(RuntimeEnvironment.getApplication());
        // AppRun.call wraps a callback request so the lesson comes back as a return value.
        LessonDTO lesson = AppRun.call("lesson", cb -> server.getLesson(lessonId, cb));
        LessonResult result = new LessonResult();
        // Every test of the lesson gets a right LESSON_TEST result, so the server records the
        // lesson as solved without it being played.
        for (TestDTO test : lesson.getTests()) {
            TestResultModel right = new TestResultModel();
            right.setTestId(test.getId());
            right.setResult(true);
            right.setType(TestResultModel.TestType.LESSON_TEST);
            result.addTestResult(right);
        }
        AppRun.call("the result", (Callback<LessonResultResponse> cb) -> server.evaluateLesson(lessonId, result, cb));
    }

    @Test
    public void aSolvedLessonLinksToItsPracticeAndGrammar() {
        solve(11);
        ContentStartActivity start = open(11);
        // The grammar fragment's cross-reference list holds the grammar lesson by its title, which
        // must open the start screen of lesson 301.
        RecyclerView grammar = start.findViewById(R.id.grammarFragment).findViewById(R.id.crossReferenceRecyclerView);
        AppRun.click(grammar, "To be: am, is, are");
        ShadowActivity.IntentForResult next = started(start);
        assertEquals(ContentStartActivity_.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(301, next.intent.getIntExtra("lessonId", 0));

        // The lesson cross reference must start a PRACTICE_LESSON with the same id, 11.
        AppRun.click(start.findViewById(R.id.lessonCrossReference), start.getString(R.string.lesson_start_cross_reference_lesson));
        next = started(start);
        assertEquals(LessonType.PRACTICE_LESSON, next.intent.getSerializableExtra("lessonType"));
        assertEquals(11, next.intent.getIntExtra("id", 0));
    }

    @Test
    public void theLessonsResultIsPassedOnOrStartsTheNextScreen() {
        ContentStartActivity start = open(11);
        start.findViewById(R.id.bigGreenButton).performClick();
        ShadowActivity.IntentForResult lesson = started(start);

        // 201: a cross reference chosen on the evaluation page opens its own start screen
        shadowOf(start).receiveResult(lesson.intent, 201, new Intent().putExtra("lessonId", 301));
        assertEquals(301, started(start).intent.getIntExtra("lessonId", 0));

        // 202: retry, the lesson starts again, fetched anew
        Intent retry = new Intent().putExtra("id", 11).putExtra("result", 1).putExtra("lessonType", LessonType.LESSON);
        shadowOf(start).receiveResult(lesson.intent, 202, retry);
        ShadowActivity.IntentForResult again = started(start);
        assertEquals(11, ((LessonDTO) again.intent.getSerializableExtra("lesson")).getId());
        // A retry must also set this screen's result to 200 while it starts the lesson again.
        assertEquals(200, shadowOf(start).getResultCode());

        // 200: done, the result goes to the list
        Intent done = new Intent().putExtra("id", 11).putExtra("result", 3).putExtra("lessonType", LessonType.LESSON);
        shadowOf(start).receiveResult(again.intent, 200, done);
        // Code 200 finishes the screen and passes the result extra, here 3, back to the list.
        assertTrue(start.isFinishing());
        assertEquals(200, shadowOf(start).getResultCode());
        assertEquals(3, shadowOf(start).getResultIntent().getIntExtra("result", 0));

        ContentStartActivity other = open(301);
        other.findViewById(R.id.bigGreenButton).performClick();
        // RESULT_OK with no data must also finish the screen, passing RESULT_OK on.
        shadowOf(other).receiveResult(started(other).intent, Activity.RESULT_OK, null);
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    /** After a restarted lesson is left, the screen comes back from behind its loading view and starts the lesson again. */
    @Test
    public void aRestartedLessonLeftReturnsToAUsableScreen() {
        ContentStartActivity start = open(11);
        View button = start.findViewById(R.id.bigGreenButton);
        AppRun.tap(button);
        ShadowActivity.IntentForResult lesson = started(start);

        // 202: retry, the lesson starts again; as on a device, the result comes between pause and resume
        Intent retry = new Intent().putExtra("id", 11).putExtra("result", 1).putExtra("lessonType", LessonType.LESSON);
        // The result is delivered between pause and resume to match the order of lifecycle calls
        // on a device.
        screen.pause();
        shadowOf(start).receiveResult(lesson.intent, 202, retry);
        screen.resume();
        ShadowActivity.IntentForResult again = started(start);

        // the restarted lesson is left with back
        screen.pause();
        shadowOf(start).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        screen.resume();
        // tap dispatches real touch events, so the button must be reachable by touch and not only
        // have a click listener.
        AppRun.tap(button);
        assertEquals(11, ((LessonDTO) started(start).intent.getSerializableExtra("lesson")).getId());
    }

    @Test
    public void theTutorialShowsTheSkillsTheLinksAndTheButton() {
        // Setting this tutorial state before opening makes the screen show its tutorial steps.
        TutorialManager_.getInstance_(RuntimeEnvironment.getApplication()).setCurrentState(TutorialManager.State.LESSON_START_1);
        ContentStartActivity start = open(11);
        LessonListTest.touchTutorial(start, R.string.tutorial_number_8_lesson_start);
        LessonListTest.touchTutorial(start, R.string.tutorial_number_9);
        LessonListTest.touchTutorial(start, R.string.tutorial_number_10);
        assertEquals(TutorialManager.State.LESSON_START_2, TutorialManager_.getInstance_(start).getCurrentState());
        // After three touches the state moves on to LESSON_START_2 and no tutorial view is left in
        // the window.
        assertNull(LessonListTest.tutorial(start.getWindow().getDecorView()));
    }
}
