/*
 * Walks one category screen end to end against servers that setUp starts and signs into and
 * tearDown stops. It covers the category's first page of words under initial-letter headers, the
 * next page on scrolling, a word's sound and the category's word test. Each step waits on what the
 * step before produced, so the order matters.
 */
package com.application.xeropan.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.Servers;

/** A word category: its words by initial letter, page by page as it scrolls, their sound, and its word test. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionCategoryTest {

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
    public void categoryListsItsWordsPageByPageAndStartsItsWordTest() {
        CodeYardApplication app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        // Marks the tutorial done so that the learner opens on its categories rather than on its
        // tutorial.
        app.getSettings().setExpressionTutorialCompleted(true);
        Activity learner = AppRun.launch(ExpressionLearnerActivity_.intent(app).get());
        AppRun.waitUntil("the categories", () -> AppRun.texts(learner).contains("Family"));
        AppRun.settle(1000);
        // Position 1 is the Family category, as the check at the end shows; findViewByPosition
        // gives null for a cell that is not yet laid out.
        AppRun.tap(((RecyclerView) learner.findViewById(R.id.categoryRecyclerView)).getLayoutManager().findViewByPosition(1));
        Activity category = AppRun.follow(learner);
        AppRun.waitUntil("the first page", () -> AppRun.texts(category).contains("brother"));
        RecyclerView words = category.findViewById(R.id.expressionsRecyclerView);
        // Each initial letter heads its words once, and each word is followed by its meaning:
        // family and father share one F.
        assertEquals(Arrays.asList("B", "brother", "a boy who has the same parents as you", "F", "family", "parents and their children",
                "father", "a man who has a child", "G", "grandmother", "the mother of your mother or father"), AppRun.texts(words));

        ((ScrollView) category.findViewById(R.id.scroller)).scrollTo(0, words.getBottom());
        // Scrolling to the list's bottom brings in the second page, with its new M and S headers.
        AppRun.waitUntil("the next page", () -> AppRun.texts(words).contains("sister"));
        assertTrue(AppRun.texts(words).containsAll(Arrays.asList("M", "mother", "S", "sister")));

        ImageView play = words.getLayoutManager().findViewByPosition(0).findViewById(R.id.playIcon);
        AppRun.tap(play);
        // Robolectric's shadow reports which resource the icon's drawable came from, and it turns
        // to pause while the sound plays.
        AppRun.waitUntil("the word's sound", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.pause);

        AppRun.tap(category.findViewById(R.id.centerCircle));
        ContentActivity test = (ContentActivity) AppRun.follow(category);
        AppRun.waitUntil("the word test's pages", () -> test.getmAdapter() != null);
        // The tapped category reaches the word test in the intent's expressionCategory extra.
        assertEquals("Family", ((ExpressionCategoryDTO) test.getIntent().getSerializableExtra("expressionCategory")).getName());
        AppRun.waitUntil("the word test's title", () -> AppRun.texts(test).contains("Family"));
    }
}
