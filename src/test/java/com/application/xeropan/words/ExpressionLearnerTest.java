/*
 * Checks the word learner against servers that setUp starts and signs a user into and tearDown
 * stops, reading both the app's screens and that user's record on the server. One test reaches the
 * learner from the HUD with its tutorial pending and follows it into a word test. The other two
 * mark the tutorial done and open the learner straight through open(). Coin purchases are checked
 * on both sides: the server user's coins and purchase ids, and what the screen shows.
 */
package com.application.xeropan.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.ExpressionLearnerDetailActivity_;
import com.application.xeropan.OverlayActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.Servers;
import server.User;

/** The word learner: its counters and categories, its tutorial and word test, buying categories with coins. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionLearnerTest {

    private Servers servers;
    /**
     * The signed-in user as the server keeps it; the tests read its settings, coins and purchases
     * to see what the app sent.
     */
    private User user;
    private CodeYardApplication app;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void hudOpensTheWordLearnerWhoseTutorialEndsInAWordTest() {
        Activity hud = AppRun.follow(AppRun.launch(SplashActivity_.intent(app).get()));
        AppRun.settle(2000);
        AppRun.tap(hud.findViewById(R.id.lessonButton));
        AppRun.settle(1000);
        AppRun.click(hud.getWindow().getDecorView(), "Got it");
        AppRun.settle(500);
        AppRun.tap(hud.findViewById(R.id.expressionLearnerButton));
        Activity learner = AppRun.follow(hud);
        AppRun.waitUntil("the categories", () -> AppRun.texts(learner).contains("Work"));
        // A fresh user's list shows word counters such as 0 / 6, a locked category's price of 40,
        // and Buy all.
        assertTrue(AppRun.texts(learner).containsAll(Arrays.asList("Greetings", "0 / 6 words", "Food and drink", "40", "Buy all")));

        AppRun.click(learner.getWindow().getDecorView(), "Got it");
        AppRun.settle(1000);
        AppRun.tap(learner.getWindow().getDecorView());
        AppRun.settle(1000);
        AppRun.tap(learner.getWindow().getDecorView());
        // Finishing the tutorial is saved in two places: on the server, as the string "true" under
        // tutorial_expression_completed, and in the local settings.
        AppRun.waitUntil("the option on the server", () -> "true".equals(user.getSettings().get("tutorial_expression_completed")));
        assertTrue(app.getSettings().IsExpressionTutorialCompleted());

        ContentActivity test = (ContentActivity) AppRun.follow(learner);
        AppRun.waitUntil("the word test's pages", () -> test.getmAdapter() != null);
        // The tutorial's last step starts an EXPRESSION_EXERCISE lesson whose adapter holds 7
        // pages.
        assertEquals(LessonType.EXPRESSION_EXERCISE, ((LessonDTO) test.getIntent().getSerializableExtra("lesson")).getLessonType());
        assertEquals(7, test.getmAdapter().getCount());
        AppRun.waitUntil("the word test's title", () -> AppRun.texts(test).contains("Word test"));
    }

    @Test
    public void lockedCategoryIsBoughtWithCoinsAndBuyingAllWithTooFewIsRefused() {
        app.getSettings().setExpressionTutorialCompleted(true);
        Activity learner = open();
        RecyclerView grid = learner.findViewById(R.id.categoryRecyclerView);

        // Position 2 is the locked Food and drink category, and tapping it asks to buy it instead
        // of opening it.
        AppRun.tap(grid.getLayoutManager().findViewByPosition(2));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(dialog).contains("Do you want to buy this category?"));
        AppRun.click(dialog, "Buy");
        AppRun.waitUntil("the coins on the server", () -> user.getVirtualCash() == 60);
        assertTrue(user.getPurchased().contains(30003));
        // The test polls with peek, which leaves the intent in place, and then takes it with
        // getNextStartedActivity.
        AppRun.waitUntil("the category opened", () -> shadowOf(learner).peekNextStartedActivity() != null);
        Intent detail = shadowOf(learner).getNextStartedActivity();
        assertEquals(ExpressionLearnerDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("Food and drink", ((ExpressionCategoryDTO) detail.getSerializableExtra("expressionCategory")).getName());
        assertTrue(AppRun.texts(learner).contains("60"));

        Activity again = open();
        AppRun.tap(again.findViewById(R.id.buyAll));
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        // The 60 coins left are too few to buy all, so a refusal dialog follows the confirmation.
        // Neither the coins nor the buy-all purchase 39999 changes on the server.
        AppRun.waitUntil("the refusal", () -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You don't have enough coins."));
        assertEquals(60, user.getVirtualCash());
        assertFalse(user.getPurchased().contains(39999));
    }

    @Test
    public void infoExplainsTheWordsAndBuyAllOpensEveryCategory() {
        app.getSettings().setExpressionTutorialCompleted(true);
        Activity learner = open();

        AppRun.tap(learner.findViewById(R.id.infoContainer));
        Intent info = shadowOf(learner).getNextStartedActivity();
        assertEquals(OverlayActivity_.class.getName(), info.getComponent().getClassName());
        // getIntExtra falls back to 0, so reading 2 shows that the extra was set.
        assertEquals(2, info.getIntExtra("messageCode", 0));
        // Launching the captured intent shows the overlay's message for that code.
        assertTrue(AppRun.texts(AppRun.launch(info)).contains("Every word counts. Keep learning!"));

        AppRun.tap(learner.findViewById(R.id.buyAll));
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        // Once every category is bought, the Buy all text leaves the screen, the coins drop to 0
        // and the price 40 disappears too.
        AppRun.waitUntil("every category open", () -> !AppRun.texts(learner).contains("Buy all"));
        assertEquals(0, user.getVirtualCash());
        assertTrue(user.getPurchased().contains(39999));
        assertFalse(AppRun.texts(learner).contains("40"));
    }

    /** The word learner as the HUD opens it, once its categories are shown and the loading is gone. */
    private Activity open() {
        Activity learner = AppRun.launch(ExpressionLearnerActivity_.intent(app).get());
        // The Work category's text is the sign that the list has loaded. Callers mark the tutorial
        // done first; otherwise the tutorial shows over the list.
        AppRun.waitUntil("the categories", () -> AppRun.texts(learner).contains("Work"));
        AppRun.settle(1000);
        return learner;
    }
}
