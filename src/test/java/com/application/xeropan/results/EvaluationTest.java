/*
 * Plays lessons through to their evaluation page under Robolectric and checks what each kind of
 * lesson's page shows and how the activity finishes. fromStartScreen loads a lesson through the
 * app's web service and builds the ContentActivity intent. evaluated launches that intent, reports
 * an answer for each exercise page and pages to the last one, waiting until Done has a click
 * listener. The tests then read that page with page, count its stars with stars and check its
 * texts with assertShown. The user signed in by setUp is read back to see what the server awarded,
 * such as coins.
 */
package com.application.xeropan.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.fragments.evaluation.CampaignLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.DailyLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.ExpressionLearnerEvaluationFragment;
import com.application.xeropan.fragments.evaluation.GrammarLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.MonsterLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.RandomLessonEvaluationFragment;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.lessons.LessonListTest;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.views.tutorial.Number12TutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.Servers;
import server.User;

/**
 * The last page of a lesson, chosen by the lesson's kind: what the API server's evaluation
 * answered (points, level points, coins, skills, words, friends, grammar links), then Done and
 * Retry, which finish through the ad stand-in with the result for the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {
    private Servers servers;
    /**
     * The signed-in user as the servers hold it; the campaign test reads its virtual cash to see
     * what the evaluation awarded.
     */
    private User user;
    private CodeYardApplication app;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        user = AppRun.signIn(servers);
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** The lesson as the start screen starts it: loaded there, passed in. */
    static Intent fromStartScreen(int lessonId) {
        // The lesson is fetched through the app's own web service and returned from the callback
        // before the intent is built, so the intent carries an already loaded lesson.
        LessonDTO lesson = AppRun.call("lesson " + lessonId, cb -> WebServerService_.getInstance_(RuntimeEnvironment.getApplication()).getLesson(lessonId, cb));
        return ContentActivity_.intent(RuntimeEnvironment.getApplication()).startFromContentStart(true).lesson(lesson).get();
    }

    /**
     * The lesson paged through to its evaluation page, each exercise's answer reported as its page
     * reports it (the first {@code wrong} ones wrong), the evaluation shown once Done is ready.
     */
    static ContentActivity evaluated(Intent intent, int wrong) {
        // Waits for both the adapter and the visible main view, since the pages can't be walked
        // before both exist.
        ContentActivity lesson = (ContentActivity) AppRun.launch(intent);
        AppRun.waitUntil("the lesson's pages", () -> lesson.getmAdapter() != null && lesson.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        // Stops one short of the count: the last page is the evaluation, which gets no answer.
        for (int i = 0; i < lesson.getmAdapter().getCount() - 1; i++) {
            lesson.getPager().setCurrentItem(i, false);
            AppRun.settle(100);
            Fragment page = lesson.getmAdapter().getItem(i);
            // Pages that are not a TestFragment are paged past with no answer and don't use up a
            // wrong answer.
            if (page instanceof TestFragment) {
                TestFragment exercise = (TestFragment) page;
                // Word tests are reported by their expression's id, all other tests by the test's
                // own id.
                boolean word = exercise.getTestType() == TestResultModel.TestType.WORD_TEST;
                // wrong-- <= 0 compares before it decrements: with wrong = 1 the first exercise
                // sees 1 (wrong) and later ones see 0, -1 and so on (right); with 0 every answer
                // is right.
                exercise.addTestResult(wrong-- <= 0, word ? exercise.getTest().getExpression().getId() : exercise.getTest().getId());
            }
        }
        lesson.getPager().setCurrentItem(lesson.getmAdapter().getCount() - 1, false);
        // The page counts as ready once the Done button exists and has a click listener; the 500
        // ms settle follows before tests read it.
        AppRun.waitUntil("the evaluation", () -> lesson.findViewById(R.id.buttonTitle) != null && lesson.findViewById(R.id.buttonTitle).hasOnClickListeners());
        AppRun.settle(500);
        return lesson;
    }

    private static Fragment page(ContentActivity lesson) {
        // The page at the activity's current position, taken from the adapter.
        return lesson.getmAdapter().getItem(lesson.getPosition());
    }

    /** The stars drawn in full (not faded) on the campaign page's rating. */
    private static int stars(ContentActivity lesson) {
        // The three star views are looked up inside the parent of the stars view.
        View rating = (View) ((CampaignLessonEvaluationFragment) page(lesson)).getStarsView().getParent();
        int stars = 0;
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3}) {
            View star = rating.findViewById(id);
            // Each star is drawn into its own bitmap; a centre pixel with alpha 255 counts as a
            // full star, and any lower alpha counts as faded.
            Bitmap drawn = Bitmap.createBitmap(star.getWidth(), star.getHeight(), Bitmap.Config.ARGB_8888);
            star.draw(new Canvas(drawn));
            if (Color.alpha(drawn.getPixel(star.getWidth() / 2, star.getHeight() / 2)) == 255) {
                stars++;
            }
        }
        return stars;
    }

    private static void assertShown(ContentActivity lesson, String... texts) {
        List<String> shown = AppRun.texts(lesson.findViewById(R.id.fragmentContainer));
        // The found texts are the failure message, so a failing check prints everything shown in
        // the fragment container.
        assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the stars are told apart as drawn
    public void aLessonEndsOnTheCampaignPageWhoseGrammarLinkStartsThatLesson() {
        // Lesson 11 with its first exercise wrong.
        ContentActivity lesson = evaluated(fromStartScreen(11), 1);
        assertTrue(page(lesson) instanceof CampaignLessonEvaluationFragment);
        // 3 of 4 right: 2 stars, 3 coins for the answers and 10 for the new stars, 30 level points
        assertEquals(113, user.getVirtualCash());
        assertEquals(2, stars(lesson));
        assertShown(lesson, "3 / 4 points", "+30", "30 / 200 points", "Anna Clark", "Vocabulary", "+11 / 15", "hello", "To be: am, is, are");
        // The coin total is searched in the whole activity's texts, not only the fragment
        // container.
        assertTrue(AppRun.texts(lesson).contains("113"));
        // The study-partner text starts the contact list without finishing the activity.
        AppRun.click(lesson.findViewById(R.id.fragmentContainer), "Add a study partner");
        assertEquals(ContactListActivity_.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());

        // The grammar link finishes with CROSS_REFERENCE_START_LESSON and lesson 301, the grammar
        // lesson used below; the result extra of 2 matches the two stars counted above.
        AppRun.click(lesson.findViewById(R.id.fragmentContainer), "To be: am, is, are");
        AppRun.waitUntil("the next lesson", lesson::isFinishing);
        assertEquals(ContentActivity.CROSS_REFERENCE_START_LESSON, shadowOf(lesson).getResultCode());
        assertEquals(301, shadowOf(lesson).getResultIntent().getIntExtra("lessonId", 0));
        assertEquals(2, shadowOf(lesson).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void aGrammarLessonEndsOnTheGrammarPage() {
        ContentActivity lesson = evaluated(fromStartScreen(301), 1);
        assertTrue(page(lesson) instanceof GrammarLessonEvaluationFragment);
        assertShown(lesson, "1 / 2 points", "+10", "Writing", "+5 / 10");
    }

    @Test
    public void aMonsterLessonEndsOnTheMonsterPageAndCountsOnlyWithThreeStars() {
        // Lesson 900 with its first exercise wrong.
        ContentActivity lesson = evaluated(fromStartScreen(900), 1);
        assertTrue(page(lesson) instanceof MonsterLessonEvaluationFragment);
        assertShown(lesson, "4 / 5 points", "+40", "Ben Turner");
        // fewer than 3 stars: the level-jump tutorial tells the user to try again
        assertTrue(AppRun.texts(lesson).contains(lesson.getString(R.string.tutorial_42_text)));

        // Unlike the grammar lesson's Done below, which yields TEST_SUCCESS, this page finishes
        // with RESULT_OK.
        lesson.findViewById(R.id.buttonTitle).performClick();
        AppRun.waitUntil("the result", lesson::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lesson).getResultCode());
    }

    @Test
    public void aDailyLessonEndsOnTheDailyPage() {
        ContentActivity lesson = evaluated(fromStartScreen(501), 1);
        assertTrue(page(lesson) instanceof DailyLessonEvaluationFragment);
        assertShown(lesson, "2 / 3 points", "+20", "No study partners yet");
    }

    @Test
    public void aPracticeEndsOnTheRandomPageWithoutRetry() {
        // A practice is built from lesson type EXERCISE with id 0 instead of being loaded from the
        // start screen.
        ContentActivity lesson = evaluated(ContentActivity_.intent(app).lessonType(LessonType.EXERCISE).id(0).get(), 1);
        assertTrue(page(lesson) instanceof RandomLessonEvaluationFragment);
        assertShown(lesson, "4 / 5 points", "+40", "Vocabulary");
        // isShown is false if the retry button or any of its parents is not visible.
        assertFalse(lesson.findViewById(R.id.retryButton).isShown());
    }

    @Test
    public void aWordPracticeEndsOnTheWordLearnerPage() {
        // The word practice for lesson 11, started as from the content start, with no lesson
        // loaded first.
        ContentActivity lesson = evaluated(ContentActivity_.intent(app).lessonType(LessonType.LESSON_EXPRESSION_EXERCISE)
                .startFromContentStart(true).id(11).get(), 1);
        assertTrue(page(lesson) instanceof ExpressionLearnerEvaluationFragment);
        assertShown(lesson, "2 / 3 points", "+20", "Active", "goodbye");
        assertFalse(AppRun.texts(lesson.findViewById(R.id.fragmentContainer)).contains("Skills"));
        // Checked without any click: the result code is already TEST_SUCCESS once this page is
        // shown.
        assertEquals(ContentActivity.TEST_SUCCESS, shadowOf(lesson).getResultCode());
    }

    @Test
    public void doneAndRetryFinishThroughTheAdWithTheResult() {
        // Lesson 301 with every answer right gives a result extra of 3; with ads off, the ad count
        // stays at 0.
        ContentActivity lesson = evaluated(fromStartScreen(301), 0);
        lesson.findViewById(R.id.buttonTitle).performClick();
        AppRun.waitUntil("the result", lesson::isFinishing);
        assertEquals(ContentActivity.TEST_SUCCESS, shadowOf(lesson).getResultCode());
        // Done's result carries the lesson under "id", while the grammar link above used
        // "lessonId".
        assertEquals(301, shadowOf(lesson).getResultIntent().getIntExtra("id", 0));
        assertEquals(3, shadowOf(lesson).getResultIntent().getIntExtra("result", 0));
        assertEquals(0, app.getSettings().getAdCount());

        // ads on (the splash turns them on for a registered user), a second lesson evaluated since
        app.getSettings().setAdShowing(true);
        // Raises the evaluation count once before the second lesson; after Retry the ad count goes
        // from 0 to 1, whereas the first Done with ads off left it at 0.
        app.getSettings().increaseAdEvaluationCount();
        lesson = evaluated(fromStartScreen(301), 1);
        lesson.findViewById(R.id.retryButton).performClick();
        AppRun.waitUntil("the result", lesson::isFinishing);
        assertEquals(1, app.getSettings().getAdCount());
        assertEquals(ContentActivity.TEST_RETRY, shadowOf(lesson).getResultCode());
        // Retry's result carries the lesson type, GRAMMAR for lesson 301.
        assertEquals(LessonType.GRAMMAR, shadowOf(lesson).getResultIntent().getSerializableExtra("lessonType"));
    }

    @Test
    public void theTutorialShowsTheResultTheStarsAndTheLinksThenLeaves() {
        // With LESSON_CONTENT_2 set before the lesson, the evaluation page runs the tutorial steps
        // that follow.
        TutorialManager_.getInstance_(app).setCurrentState(TutorialManager.State.LESSON_CONTENT_2);  // as the lesson leaves it
        ContentActivity lesson = evaluated(fromStartScreen(11), 0);
        // The steps are passed in order: 11 by touch, 12 by its next button once its view appears,
        // then 14 and 15 by touch; after the last, the activity finishes with TEST_SUCCESS and the
        // tutorial is at LESSON_LIST_3.
        LessonListTest.touchTutorial(lesson, R.string.tutorial_number_11);
        AppRun.waitUntil("the stars", () -> LessonListTest.tutorial(lesson.getWindow().getDecorView()) instanceof Number12TutorialView);
        AppRun.settle(500);
        LessonListTest.tutorial(lesson.getWindow().getDecorView()).findViewById(R.id.next).performClick();
        LessonListTest.touchTutorial(lesson, R.string.tutorial_number_14);
        LessonListTest.touchTutorial(lesson, R.string.tutorial_number_15);
        AppRun.waitUntil("the result", lesson::isFinishing);
        assertEquals(ContentActivity.TEST_SUCCESS, shadowOf(lesson).getResultCode());
        assertEquals(TutorialManager.State.LESSON_LIST_3, TutorialManager_.getInstance_(app).getCurrentState());
    }
}
