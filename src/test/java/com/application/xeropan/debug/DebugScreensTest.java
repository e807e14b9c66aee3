/*
 * Robolectric tests of the debug screens, run against test servers and a signed-in user. The tests
 * launch the menu, the fragment test screen, the memory test screen and the evaluation screen.
 * They click buttons by their labels and check either the next started intent or the fragment
 * placed in a container. The shared assertShown helper checks a container's fragment by exact
 * class and requires its view to be shown with a non-zero height.
 */
package com.application.xeropan.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.EvaluationActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.LevelListFragment_;
import com.application.xeropan.MainActivity_;
import com.application.xeropan.MemoryTestActivity_;
import com.application.xeropan.NewTestTestActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fragments.GameHudFragment_;
import com.application.xeropan.fragments.NewLanguageChooserFragment_;
import com.application.xeropan.fragments.NewStartFragment_;
import com.application.xeropan.fragments.evaluation.CampaignLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.DailyLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.ExpressionLearnerEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.GrammarLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.MonsterLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.RandomLessonEvaluationFragment_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.tests.fragments.TestType12New_;
import com.application.xeropan.views.WordCards_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Servers;
import server.User;

/** The debug screens: the menu (MainActivity_), NewTestTestActivity_, MemoryTestActivity_, EvaluationActivity_. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private Servers servers;
    private User user;
    /**
     * The app is taken from Robolectric when the test instance is created; each test gets its own
     * instance.
     */
    private final CodeYardApplication app = (CodeYardApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        // The signed-in user is kept to compare with the app's user after the profile fetch.
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void theMenuButtonsOpenTheirScreensAndFetchTheProfile() {
        FragmentActivity menu = (FragmentActivity) AppRun.launch(MainActivity_.intent(app).get());
        // Each row holds a button label, the activity it must start and the fragment class
        // expected in the "fragment" extra, or null for no extra.
        Object[][] opens = {
                {"Open a lesson", ContentActivity_.class, null},
                {"Open the island", GameActivity_.class, null},
                {"Word learner", ExpressionLearnerActivity_.class, null},
                {"Settings", SettingsActivity_.class, null},
                {"Campaign lesson evaluation", EvaluationActivity_.class, CampaignLessonEvaluationFragment_.class},
                {"Daily lesson evaluation", EvaluationActivity_.class, DailyLessonEvaluationFragment_.class},
                {"Word learner evaluation", EvaluationActivity_.class, ExpressionLearnerEvaluationFragment_.class},
                {"Grammar lesson evaluation", EvaluationActivity_.class, GrammarLessonEvaluationFragment_.class},
                {"Monster lesson evaluation", EvaluationActivity_.class, MonsterLessonEvaluationFragment_.class},
                {"Random lesson evaluation", EvaluationActivity_.class, RandomLessonEvaluationFragment_.class},
        };
        for (Object[] button : opens) {
            AppRun.click(menu.getWindow().getDecorView(), (String) button[0]);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals((String) button[0], ((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            // The extra is compared with Class.toString(), so it must read "class " followed by
            // the fully qualified name, not the bare name.
            assertEquals((String) button[0], button[2] == null ? null : button[2].toString(), next.getStringExtra("fragment"));
        }

        AppRun.click(menu.getWindow().getDecorView(), "Word cards");
        AppRun.settle(200);
        // Both buttons place their view in the same container, so the Game HUD replaces the word
        // cards.
        assertShown(menu, R.id.dailyLessonContainer, WordCards_.class);
        AppRun.click(menu.getWindow().getDecorView(), "Game HUD");
        AppRun.settle(200);
        assertShown(menu, R.id.dailyLessonContainer, GameHudFragment_.class);

        AppRun.click(menu.getWindow().getDecorView(), "Profile");
        // The profile button signs in again, and the "autologin success" toast marks its end.
        AppRun.waitUntil("the profile", () -> "autologin success".equals(ShadowToast.getTextOfLatestToast()));
        // After that, the app's user id and access token must match the user signed in on the
        // server.
        assertEquals(user.getId(), app.getUser().getId());
        assertEquals(user.getAccessToken(), app.getAccessToken());
    }

    @Test
    public void theFragmentTestButtonsPlaceTheirFragmentsOrOpenTheSplash() {
        FragmentActivity screen = (FragmentActivity) AppRun.launch(NewTestTestActivity_.intent(app).get());
        // The fragment area stays hidden until a button fills it.
        assertFalse(screen.findViewById(R.id.testLayout).isShown());
        Object[][] places = {
                {"Start screen", NewStartFragment_.class},
                {"Language chooser", NewLanguageChooserFragment_.class},
                {"Level list", LevelListFragment_.class},
        };
        for (Object[] button : places) {
            AppRun.click(screen.getWindow().getDecorView(), (String) button[0]);
            AppRun.settle(500);
            assertShown(screen, R.id.testLayout, (Class<?>) button[1]);
            // These buttons fill only testLayout; the second fragment container stays hidden.
            assertFalse(screen.findViewById(R.id.testLayoutForFragment).isShown());
        }
        // its click handler is empty in the code
        AppRun.click(screen.getWindow().getDecorView(), "Social login");
        assertNull(shadowOf(screen).getNextStartedActivity());
        AppRun.click(screen.getWindow().getDecorView(), "Level chooser");
        // The "Level chooser" button opens the splash instead of placing a fragment.
        assertEquals(SplashActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartScreenButtonTappedAgainShowsItsFragmentAgain() {
        FragmentActivity screen = (FragmentActivity) AppRun.launch(NewTestTestActivity_.intent(app).get());
        AppRun.tap(screen.findViewById(R.id.dokiButton));
        AppRun.settle(500);
        // A second tap on the same button must still leave NewStartFragment_ shown, with the
        // second container hidden.
        AppRun.tap(screen.findViewById(R.id.dokiButton));
        AppRun.settle(500);
        assertShown(screen, R.id.testLayout, NewStartFragment_.class);
        assertFalse(screen.findViewById(R.id.testLayoutForFragment).isShown());
    }

    @Test
    public void theMemoryTestHostsAnExercise() {
        FragmentActivity screen = (FragmentActivity) AppRun.launch(MemoryTestActivity_.intent(app).get());
        AppRun.settle(200);
        // The memory test screen hosts the TestType12New_ exercise in its root container.
        assertShown(screen, R.id.root, TestType12New_.class);
    }

    @Test
    public void theEvaluationScreenShowsTheFragmentNamedInItsExtra() {
        FragmentActivity menu = (FragmentActivity) AppRun.launch(MainActivity_.intent(app).get());
        AppRun.click(menu.getWindow().getDecorView(), "Grammar lesson evaluation");
        // The evaluation screen is followed from the menu's start, so it receives the menu's
        // "fragment" extra.
        FragmentActivity evaluation = (FragmentActivity) AppRun.follow(menu);
        AppRun.settle(1000);
        assertShown(evaluation, R.id.evaluationFragmentContainer, GrammarLessonEvaluationFragment_.class);
        // The evaluation fragment's "Eval" text must be on screen.
        assertTrue(AppRun.texts(evaluation).contains("Eval"));
    }

    /**
     * Finds the fragment in the container by id and demands that exact class, not a subclass. An
     * empty container fails at getClass with a NullPointerException instead of an assertion
     * message.
     */
    private static void assertShown(FragmentActivity activity, int container, Class<?> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        assertEquals(type, fragment.getClass());
        View view = fragment.getView();
        // A zero height would mean the view was attached but never laid out.
        assertTrue(type.getSimpleName() + " shown", view.isShown() && view.getHeight() > 0);
    }
}
