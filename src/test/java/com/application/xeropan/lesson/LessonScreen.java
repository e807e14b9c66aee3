/*
 * Plays a ContentActivity lesson from a Robolectric test the way a user would. It launches or
 * wraps the activity, waits until the pager and main view are showing, then moves page by page.
 * Every wait polls through AppRun.waitUntil. Meanwhile settle runs the main looper in 50 ms slices
 * and calls computeScroll on each ViewPager in the view tree, so smooth scrolls finish even though
 * nothing draws. answer picks a branch by the current page's TestFragment subtype, reads private
 * fragment fields through field, and gives right or wrong input. playRight repeats answer and next
 * until the page is no longer an exercise.
 */
package com.application.xeropan.lesson;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.tests.fragments.TestType1;
import com.application.xeropan.tests.fragments.TestType10;
import com.application.xeropan.tests.fragments.TestType13;
import com.application.xeropan.tests.fragments.TestType14;
import com.application.xeropan.tests.fragments.TestType15;
import com.application.xeropan.tests.fragments.TestType16;
import com.application.xeropan.tests.fragments.TestType2;
import com.application.xeropan.tests.fragments.TestType3;
import com.application.xeropan.tests.fragments.TestType4;
import com.application.xeropan.tests.fragments.TestType5;
import com.application.xeropan.tests.fragments.TestType7;
import com.application.xeropan.tests.fragments.TestType9;
import com.application.xeropan.tests.view.TestType13Item;
import com.application.xeropan.tests.view.TestType1DropSpot;
import com.application.xeropan.tests.view.TestType1Item;
import com.application.xeropan.tests.view.TestType4ViewContainer;
import com.application.xeropan.tests.view.TestType7TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A lesson played on ContentActivity as the user plays it: the page shown, its next button, and
 * each exercise answered right or wrong through its own views (taps on tiles, cards, the picture,
 * typing, the check button).
 */
final class LessonScreen {
    /**
     * The activity under test. Tests read it for result codes, and every helper here reaches the
     * pager, the adapter and the current position through it.
     */
    final ContentActivity activity;

    private LessonScreen(ContentActivity activity) {
        this.activity = activity;
    }

    /** Starts ContentActivity with the intent and waits until its first page shows. */
    static LessonScreen open(Intent intent) {
        // The cast requires the intent to start a ContentActivity; shown then blocks until its
        // pages exist.
        return shown((ContentActivity) AppRun.launch(intent));
    }

    /** Starts the lesson as the lesson start screen does: loaded there with getLesson, passed in. */
    static LessonScreen fromStartScreen(int lessonId) {
        return fromStartScreen(lesson(lessonId));
    }

    /** Starts the given lesson as the lesson start screen passes it in. */
    static LessonScreen fromStartScreen(LessonDTO lesson) {
        // The lesson goes in as the lesson extra together with startFromContentStart set to true,
        // the same pair ContentStartTest checks for when the start screen launches a lesson.
        return open(ContentActivity_.intent(RuntimeEnvironment.getApplication()).startFromContentStart(true).lesson(lesson).get());
    }

    /** The lesson as the API server gives it to the app now. */
    static LessonDTO lesson(int id) {
        // A one-element array lets the anonymous callback hand the DTO back, since a local
        // captured by an inner class must be effectively final.
        final LessonDTO[] lesson = new LessonDTO[1];
        WebServerService_.getInstance_(RuntimeEnvironment.getApplication()).getLesson(id, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO dto, Response response) {
                lesson[0] = dto;
            }

            @Override
            public void failure(RetrofitError error) {
                // Throwing here ends the test with the network error instead of leaving lesson[0]
                // null while waitUntil keeps polling.
                throw new AssertionError(error);
            }
        });
        // Polls until success has stored the DTO; the label names what was awaited.
        AppRun.waitUntil("lesson " + id, () -> lesson[0] != null);
        return lesson[0];
    }

    static LessonScreen shown(ContentActivity activity) {
        // Both conditions are needed: the adapter exists once pages are built, and R.id.main being
        // visible marks the first page as shown; the 500 ms settle afterwards lets the first
        // scroll and animations run.
        AppRun.waitUntil("the lesson's pages", () -> activity.getmAdapter() != null
                && activity.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        settle(activity, 500);
        return new LessonScreen(activity);
    }

    Fragment page() {
        // The fragment at the activity's current position; navigation and answering all start from
        // this page, so it must follow getPosition.
        return activity.getmAdapter().getItem(activity.getPosition());
    }

    int position() {
        return activity.getPosition();
    }

    /** Runs the main looper, driving the pager's smooth scroll as drawing would. */
    static void settle(ContentActivity activity, long millis) {
        // Splits millis into 50 ms rounds of scroll then AppRun.settle(50): 500 gives ten rounds,
        // 30 still gives one round, and 0 gives none.
        for (long t = 0; t < millis; t += 50) {
            scroll(activity.getPager());
            AppRun.settle(50);
        }
    }

    /** Moves the pagers' smooth scrolls on, as drawing does on a device. */
    private static void scroll(View view) {
        // computeScroll moves a scroll in progress one step on; without it a smooth scroll started
        // by the pager would not advance here, since nothing draws.
        if (view instanceof ViewPager) {
            view.computeScroll();
        }
        // Recurses into every child, so pagers nested anywhere below the given view advance too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    void settle(long millis) {
        settle(activity, millis);
    }

    /** Presses the page's next button and waits until the pager has settled on the next page. */
    void next() {
        // Looks for the three ids in this order and keeps the first one that exists and has a
        // click listener; later matches are ignored once button is set.
        View root = page().getView();
        View button = null;
        for (int id : new int[]{R.id.nextV2, R.id.nextButton, R.id.next}) {
            View candidate = root.findViewById(id);
            if (button == null && candidate != null && candidate.hasOnClickListeners()) {
                button = candidate;
            }
        }
        // Fails with the page's class name when none of the ids qualifies.
        assertTrue("a next button on " + page().getClass().getSimpleName(), button != null);
        int from = position();
        button.performClick();
        // Expects exactly one page forward; a click that stays put or jumps further never
        // satisfies the wait for from + 1.
        waitForPage(from + 1);
    }

    /** Moves on without answering, as the next button's handler does (ContentActivity.next). */
    void skip() {
        int from = position();
        // Calls ContentActivity.next directly, without pressing any view, so it also works on
        // pages that have no qualifying next button.
        activity.next();
        waitForPage(from + 1);
    }

    void skipTo(Class<?> type) {
        // Matches subclasses too; the type must appear later in the lesson, since each round skips
        // one more page.
        while (!type.isInstance(page())) {
            skip();
        }
    }

    void waitForPage(int index) {
        AppRun.waitUntil("page " + index, () -> {
            // The pager's scroll is pumped inside the poll, so the page keeps moving while the
            // wait runs.
            activity.getPager().computeScroll();
            // A page counts as reached only when the position matches and the pager's scroll has
            // stopped on it. For example, index 2 on a 540 px wide pager needs scrollX at 1080.
            return position() == index && activity.getPager().getScrollX() == index * activity.getPager().getWidth();
        });
        // Extra time after arrival so the new page's views and animations are ready before the
        // caller touches them.
        settle(300);
    }

    /** A horizontal swipe to the left over the view, as a finger makes it. */
    static void swipeLeft(View view) {
        // All events share downTime t, as one gesture must, and their event times step 10 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Starts at 90% of the width. Ten moves of 8% each bring x to 10%: with width 100, x runs
        // 82, 74, and so on down to 10. The up event ends at that same 10%.
        float x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * view.getWidth() * 0.08f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
    }

    static void tap(View view) {
        // Touches 5 px in from the view's top-left corner, so the touch falls inside the view
        // rather than on its edge.
        tapAt(view, 5, 5);
    }

    static void tapAt(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at the same point, which views treat as a tap rather than
        // a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Answers every exercise from here on right, moving on with its next button; returns how many. */
    int playRight() {
        int exercises = 0;
        // Stops at the first page that is not a TestFragment, so it counts only the consecutive
        // exercises from the current page on.
        while (page() instanceof TestFragment) {
            TestFragment exercise = answer(true);
            // Each exercise must report itself solved before next is pressed, so an answer that
            // did not register fails here with the exercise class's name.
            assertTrue(exercise.getClass().getSimpleName(), exercise.isSolved());
            next();
            exercises++;
        }
        return exercises;
    }

    /** Answers the exercise on the current page, rightly or wrongly, and checks it. */
    TestFragment answer(boolean right) {
        // The current page must be a TestFragment. TestType14 and TestType15 are answered in the
        // TestType5 branch, where the expected text comes from the expression rather than the
        // first option.
        TestFragment page = (TestFragment) page();
        TestDTO test = page.getTest();
        View root = page.getView();
        if (page instanceof TestType2) {
            int correct = correctIndex(test);
            // A wrong choice takes the following one of the three options, wrapping around: if the
            // correct option is 2, option 0 is tapped.
            int chosen = right ? correct : (correct + 1) % 3;
            tap(root.findViewById(new int[]{R.id.rippleView1, R.id.rippleView2, R.id.rippleView3}[chosen]));
            settle(1000);
            check(root);
        } else if (page instanceof TestType16) {
            int correct = correctIndex(test);
            // The same wrapping over four texts: if the correct option is 3, text01 is clicked.
            int chosen = right ? correct : (correct + 1) % 4;
            root.findViewById(new int[]{R.id.text01, R.id.text02, R.id.text03, R.id.text04}[chosen]).performClick();
            settle(500);
            check(root);
        } else if (page instanceof TestType5) {
            // TestType14 and TestType15 expect the expression's text; other TestType5 pages expect
            // the text of the first option.
            String answer = page instanceof TestType14 || page instanceof TestType15
                    ? test.getExpression().getExpression() : test.getTestOptions().get(0).getText();
            ((EditText) root.findViewById(R.id.answerInput)).setText(right ? answer + "!" : answer + "x");
            settle(300);
            check(root);
        } else if (page instanceof TestType9) {
            // optionViews is paired by index with the test's options, so both lists must be in the
            // same order and size.
            List<TextView> options = field(page, "optionViews");
            for (int i = 0; i < options.size(); i++) {
                // Right clicks exactly the correct options, and wrong clicks exactly the incorrect
                // ones.
                if (test.getTestOptions().get(i).isCorrect() == right) {
                    options.get(i).performClick();
                }
            }
            settle(300);
            check(root);
        } else if (page instanceof TestType3) {
            List<TestOptionsDTO> statements = new ArrayList<>(test.getTestOptions());
            // Statements are answered in their order field, with one true or false click each.
            // Each gets 1500 ms to move on, and no check button is pressed in this branch.
            statements.sort((a, b) -> a.getOrder() - b.getOrder());
            for (TestOptionsDTO statement : statements) {
                root.findViewById(statement.isCorrect() == right ? R.id.trueText : R.id.falseText).performClick();
                settle(1500);
            }
        } else if (page instanceof TestType10) {
            // A single statement: its correctness picks true or false, and answering wrong flips
            // that pick.
            root.findViewById(test.getTestOptions().get(0).isCorrect() == right ? R.id.trueText : R.id.falseText).performClick();
            settle(1500);
        } else if (page instanceof TestType1) {
            // Each drop spot in upperLinearLayout holds a prompt item, and its matching answer has
            // an order one higher: a prompt of order 4 pairs with the answer of order 5.
            ViewGroup upper = field(page, "upperLinearLayout");
            List<TestType1Item> answers = new ArrayList<>(field(page, "touchAbleTestItems"));
            if (right) {
                List<TestType1Item> ordered = new ArrayList<>();
                for (int i = 0; i < upper.getChildCount(); i++) {
                    int prompt = ((TestType1Item) ((TestType1DropSpot) upper.getChildAt(i)).getChildAt(0)).getOrder();
                    for (TestType1Item answer : answers) {
                        if (answer.getOrder() == prompt + 1) {
                            ordered.add(answer);
                        }
                    }
                }
                // Right taps the answers in drop-spot order; wrong taps them in the order
                // touchAbleTestItems holds them.
                answers = ordered;
            }
            for (TestType1Item answer : answers) {
                tap(answer);
                settle(800);
            }
            check(root);
        } else if (page instanceof TestType4) {
            ViewGroup pool = field(page, "bottomLinearLayout");
            List<TestOptionsDTO> words = new ArrayList<>(test.getTestOptions());
            // Words are tapped in their order field, reversed for a wrong answer. Tiles are
            // matched to options by identity, so each tile must hold the very DTO from the test.
            words.sort((a, b) -> a.getOrder() - b.getOrder());
            if (!right) {
                Collections.reverse(words);
            }
            for (TestOptionsDTO word : words) {
                for (int k = 0; k < pool.getChildCount(); k++) {
                    TestType4ViewContainer tile = (TestType4ViewContainer) pool.getChildAt(k);
                    if (tile.getTestOptionsDTO() == word) {
                        tap(tile.getTestType4ItemView());
                        settle(800);
                    }
                }
            }
            // This exercise is submitted with bottomBar rather than the check button.
            root.findViewById(R.id.bottomBar).performClick();
        } else if (page instanceof TestType7) {
            spell(right);
            check(root);
        } else if (page instanceof TestType13) {
            // the picture's scale comes from its size, fetched over the network
            AppRun.waitUntil("the picture's scale", () -> (Float) field(page, "ratio") > 0);
            settle(500);
            List<TestType13Item> regions = field(page, "testItems");
            float ratio = field(page, "ratio");
            View image = field(page, "img");
            for (int i = 0; i < regions.size(); i++) {
                // Right taps every region in turn. Wrong taps region i+1 where region i is
                // expected, wrapping around. With only one region, the wrong answer taps that same
                // region.
                TestType13Item region = regions.get(right ? i : (i + 1) % regions.size());
                // Taps the region's centre, scaled from picture pixels to view pixels by ratio: a
                // region from 10 to 30 with ratio 2 is tapped at 40.
                tapAt(image, (region.getStartX() + region.getEndX()) / 2 * ratio, (region.getStartY() + region.getEndY()) / 2 * ratio);
                settle(1500);
            }
        } else {
            // Exercise classes without a branch fail the test with their name.
            throw new AssertionError("no way to answer " + page.getClass().getSimpleName());
        }
        // One more pause after every branch, so the verdict's feedback has finished before the
        // caller checks isSolved or presses next.
        settle(1000);
        return page;
    }

    /** Puts TestType7's letter tiles into the empty spots of the word, in order or reversed. */
    void spell(boolean right) {
        TestType7 page = (TestType7) page();
        List<TestType7TextView> tiles = new ArrayList<>(field(page, "dragItems"));
        // The word's characters are matched to the spots by index, so the spots collected across
        // all rows must follow the word's letter order.
        String word = page.getTest().getExpression().getExpression();
        ViewGroup upper = field(page, "upperLinearLayout");
        List<Character> missing = new ArrayList<>();
        List<TextView> spots = new ArrayList<>();
        collectSpots(upper, spots);
        for (int i = 0; i < spots.size(); i++) {
            // Empty spots mark the missing letters: the word cat with spots [c, null, null] gives
            // a and t.
            if (spots.get(i) == null) {
                missing.add(word.charAt(i));
            }
        }
        if (!right) {
            // Reversing gives a wrong spelling when the missing letters differ: a, t becomes t, a.
            Collections.reverse(missing);
        }
        for (char letter : missing) {
            for (TestType7TextView tile : tiles) {
                // A tile is used only if its first character is the letter and its
                // great-grandparent is not upperLinearLayout, so a tile already placed is not
                // tapped again; break uses one tile per letter.
                if (tile.getText().charAt(0) == letter && tile.getParent().getParent().getParent() != upper) {
                    tap(tile);
                    settle(800);
                    break;
                }
            }
        }
    }

    private void check(View root) {
        // Presses the page's check button and allows 500 ms for the verdict.
        root.findViewById(R.id.check).performClick();
        settle(500);
    }

    /** The letter spots of TestType7's answer rows: the letter placed in each, or null. */
    private static void collectSpots(ViewGroup rows, List<TextView> spots) {
        // Expects two levels below rows: each child is a row, and each row's child is a spot that
        // holds a letter view or nothing, which gives null.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup spot = (ViewGroup) row.getChildAt(c);
                spots.add(spot.getChildCount() > 0 ? (TextView) spot.getChildAt(0) : null);
            }
        }
    }

    private static int correctIndex(TestDTO test) {
        int i = 0;
        // Returns the index of the first correct option; with no correct option, get eventually
        // throws IndexOutOfBoundsException.
        while (!test.getTestOptions().get(i).isCorrect()) {
            i++;
        }
        return i;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        // Walks from the object's class up through its superclasses, so fields declared in a base
        // fragment are found; the most derived declaration of the name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast to T is unchecked, so a wrong type shows up as a ClassCastException
                // where the caller assigns the result.
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the hierarchy declares the name.
        throw new AssertionError("no field " + name);
    }
}
