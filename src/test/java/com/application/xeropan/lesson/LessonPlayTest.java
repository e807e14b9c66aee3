/*
 * Tests playing lessons on ContentActivity against local servers, mostly with lesson 14, which has
 * a page for each exercise type. The main test pages through the word cards and content, answers
 * every exercise right and checks the progress bar, the server's stored result and the result
 * intent. Other tests change a fetched LessonDTO through set() before opening it from the start
 * screen, to cover one exercise option, a spelling with a typographic apostrophe and an exercise
 * type that has no page. The rest cover a spelling checked too early, an overall lesson opened by
 * its id and a lesson answered all wrong.
 */
package com.application.xeropan.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.fragments.evaluation.BaseEvaluationFragment;
import com.application.xeropan.tests.fragments.TestType1;
import com.application.xeropan.tests.fragments.TestType16;
import com.application.xeropan.tests.fragments.TestType7;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.uielements.ContentContainer;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.ProgressBar.ProgressBarView;
import com.application.xeropan.views.WordCards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import server.Servers;

/**
 * Playing a lesson on ContentActivity: loaded from the API server, paged through its word cards,
 * content page and one page per exercise, every exercise type answered through its own views, the
 * results sent to the server at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LessonPlayTest {
    /** Lesson 14 of the server's data: six words, a content page, one page for each exercise type. */
    static final int EVERY_EXERCISE = 14;

    private Servers servers;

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
    public void playsEveryExerciseToItsEvaluation() {
        LessonScreen screen = LessonScreen.fromStartScreen(EVERY_EXERCISE);
        ViewPager pager = screen.activity.getPager();

        // the word cards hold the lesson until the last card has been seen
        ViewPager cards = screen.page().getView().findViewById(R.id.cardPager);
        // Swipes on the outer pager move the inner card pager through cards 1 to 5 while the outer
        // position stays at 0.
        for (int card = 1; card < 6; card++) {
            LessonScreen.swipeLeft(pager);
            screen.settle(1000);
            assertEquals(card, cards.getCurrentItem());
            assertEquals(0, screen.position());
        }
        // A swipe on the sixth and last card leaves the cards for page 1.
        LessonScreen.swipeLeft(pager);
        screen.waitForPage(1);

        ProgressBarView progress = screen.activity.findViewById(R.id.progressBar);
        // The progress bar counts the six word cards as done.
        assertEquals("the cards are done", 6, progress.getWordCardsPosition());
        // The content page shows text, then an image, then audio, in that order.
        ViewGroup content = ((ContentContainer) screen.page()).getView().findViewById(R.id.contentList);
        assertTrue(content.getChildAt(0) instanceof WebView);
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertTrue(content.getChildAt(2) instanceof ContentAudio);
        // the third part of the bar (after the cards and the content page) is the first exercise
        LessonScreen.tapAt(progress, progress.getWidth() * 2.5f / 19, 2);
        screen.waitForPage(2);

        // an exercise page can't be swiped away, solved or not: only its next button moves on
        LessonScreen.swipeLeft(pager);
        screen.settle(1000);
        assertEquals(2, screen.position());
        // Each exercise is answered right, a swipe is checked not to leave it, and only next()
        // moves on, until the page is no longer an exercise.
        while (screen.page() instanceof TestFragment) {
            TestFragment exercise = screen.answer(true);
            assertTrue(exercise.getClass().getSimpleName(), exercise.isSolved());
            assertEquals(exercise.getClass().getSimpleName(), TestFragment.TestStatus.CORRECT, exercise.getStatus());
            LessonScreen.swipeLeft(pager);
            screen.settle(500);
            assertEquals(exercise, screen.page());
            screen.next();
        }

        assertTrue(screen.page() instanceof BaseEvaluationFragment);
        // Six cards, one content page and 16 exercises make 23 done steps.
        assertEquals("every step is done", 6 + 1 + 16, progress.getWordCardsPosition());
        AppRun.waitUntil("the server's result", () -> AppRun.texts(screen.activity).contains("16 / 16 points"));
        LessonDTO stored = LessonScreen.lesson(EVERY_EXERCISE);
        // The server stores 3 as the best result and 16 successful tests.
        assertEquals(3, stored.getBestResult());
        assertEquals(16, stored.getSuccessTests());

        screen.activity.onBackPressed();
        // Back asks first; the dialog's OK finishes the activity with TEST_SUCCESS and an intent
        // carrying the lesson id and a result of 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.okText).performClick();
        assertEquals(ContentActivity.TEST_SUCCESS, shadowOf(screen.activity).getResultCode());
        Intent result = shadowOf(screen.activity).getResultIntent();
        assertEquals(EVERY_EXERCISE, result.getIntExtra("id", 0));
        assertEquals(3, result.getIntExtra("result", 0));
    }

    @Test
    public void spellingCanBeCheckedAfterCheckWasPressedTooEarly() {
        LessonScreen screen = LessonScreen.fromStartScreen(EVERY_EXERCISE);
        screen.skipTo(TestType7.class);
        TestType7 exercise = (TestType7) screen.page();
        screen.spell(true);
        View check = exercise.getView().findViewById(R.id.check);
        ViewGroup word = LessonScreen.field(exercise, "upperLinearLayout");
        View placed = null;
        // Finds a tile whose third parent is the word row, which marks it as placed in the word;
        // if more than one qualifies, the last one is kept.
        for (View tile : LessonScreen.<List<View>>field(exercise, "dragItems")) {
            placed = tile.getParent().getParent().getParent() == word ? tile : placed;
        }

        // a letter taken back out, check pressed: nothing to check yet
        LessonScreen.tap(placed);
        screen.settle(800);
        LessonScreen.tap(check);
        screen.settle(500);
        assertFalse(exercise.isSolved());

        // Tapping it again puts the letter back, and the same check now succeeds.
        LessonScreen.tap(placed);
        screen.settle(800);
        LessonScreen.tap(check);
        screen.settle(500);
        assertEquals(TestFragment.TestStatus.CORRECT, exercise.getStatus());
    }

    /** A matching exercise of a single prompt and its answer shows the pair; a tap puts the answer by the prompt. */
    @Test
    public void matchingWithASinglePairShowsThePair() throws Exception {
        LessonDTO lesson = LessonScreen.lesson(EVERY_EXERCISE);
        for (TestDTO test : lesson.getTests()) {
            if (test.getTestType() == 1) {
                // Keeps only options whose order is at most 1, leaving one prompt and its answer.
                test.getTestOptions().removeIf(option -> option.getOrder() > 1);
                // a loop on Robolectric's main thread outlives a JUnit timeout: endless passes over the options fail here instead
                set(test, "testOptions", new ArrayList<TestOptionsDTO>(test.getTestOptions()) {
                    private int passes;

                    @Override
                    public Iterator<TestOptionsDTO> iterator() {
                        if (++passes > 1000) {
                            throw new AssertionError("the exercise goes over its options without end");
                        }
                        return super.iterator();
                    }
                });
            }
        }
        LessonScreen screen = LessonScreen.fromStartScreen(lesson);
        screen.skipTo(TestType1.class);
        TestType1 exercise = (TestType1) screen.page();
        ViewGroup upper = LessonScreen.field(exercise, "upperLinearLayout");
        ViewGroup lower = LessonScreen.field(exercise, "lowerLinearLayout");
        assertEquals(1, upper.getChildCount());
        assertEquals(1, lower.getChildCount());

        // Tapping the only answer moves it into the prompt's group, which then holds two children.
        AppRun.tap(((ViewGroup) lower.getChildAt(0)).getChildAt(0));
        screen.settle(800);
        assertEquals(2, ((ViewGroup) upper.getChildAt(0)).getChildCount());
    }

    @Test
    public void aTrailingTypographicApostropheIsSpelledAsWritten() throws Exception {
        LessonDTO lesson = LessonScreen.lesson(EVERY_EXERCISE);
        for (TestDTO test : lesson.getTests()) {
            if (test.getTestType() == 7) {
                set(test.getExpression(), "expression", "dogs\u2019");
            }
        }
        LessonScreen screen = LessonScreen.fromStartScreen(lesson);
        screen.skipTo(TestType7.class);
        TestType7 exercise = (TestType7) screen.page();

        // the tiles d, o, g and s (the apostrophe on it) put in order
        screen.spell(true);
        LessonScreen.tap(exercise.getView().findViewById(R.id.check));
        screen.settle(1500);
        assertEquals(TestFragment.TestStatus.CORRECT, exercise.getStatus());
    }

    @Test
    public void anExerciseOfATypeWithoutAPageIsLeftOut() throws Exception {
        LessonDTO lesson = LessonScreen.lesson(EVERY_EXERCISE);
        set(lesson.getTests().get(0), "testType", 6);
        LessonScreen screen = LessonScreen.fromStartScreen(lesson);

        // The count is 1 card page + 1 content page + 15 exercises + 1 evaluation = 18.
        assertEquals("cards, content, 15 exercises, evaluation", 18, screen.activity.getmAdapter().getCount());
        screen.skip();
        screen.skip();
        // Two skips, past the cards and the content page, land on TestType16 instead of the test
        // that was left out.
        assertTrue(screen.page() instanceof TestType16);
    }

    @Test
    public void overallLessonLoadsByItsIdAsTheLessonListStartsIt() {
        // Opened through the generated intent builder, with the lesson type and id, as the lesson
        // list starts it.
        LessonScreen screen = LessonScreen.open(ContentActivity_.intent(RuntimeEnvironment.getApplication())
                .lessonType(LessonType.OVERALL_LESSON).id(13).get());
        screen.skipTo(TestFragment.class);
        // playRight returns 3 here, matching the 3 points the server then reports.
        assertEquals(3, screen.playRight());
        AppRun.waitUntil("the server's result", () -> AppRun.texts(screen.activity).contains("3 / 3 points"));
        assertEquals(3, LessonScreen.lesson(13).getBestResult());
    }

    @Test
    public void wrongAnswersAreSentAsWrong() {
        LessonScreen screen = LessonScreen.fromStartScreen(EVERY_EXERCISE);
        // These two calls get past the cards and the content page to the first exercise.
        screen.skip();
        screen.next();
        while (screen.page() instanceof TestFragment) {
            TestFragment exercise = screen.answer(false);
            // A wrong answer still leaves the exercise solved, so next() can move on.
            assertTrue(exercise.getClass().getSimpleName(), exercise.isSolved());
            screen.next();
        }
        AppRun.waitUntil("the server's result", () -> AppRun.texts(screen.activity).contains("0 / 16 points"));
        LessonDTO stored = LessonScreen.lesson(EVERY_EXERCISE);
        // All answers wrong: the server stores 0 as the best result and 0 successful tests.
        assertEquals(0, stored.getBestResult());
        assertEquals(0, stored.getSuccessTests());
    }

    /** Changes a field of a fetched DTO, which has no setters. */
    private static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the owner's own runtime class, and it
        // throws if there is no such field, which fails the test.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
