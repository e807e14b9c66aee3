/*
 * Walks a new learner through onboarding on the splash: the intro's Start, a German flag that
 * switches the start screen's texts, a beginner level, and then the home. The level choice logs
 * the learner in, so the test checks the app's user and token against the server's record and the
 * chosen level on both sides. flag finds a language's flag view across the two flag rows.
 */
package com.application.xeropan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.game.IslandFallbackActivity_;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.views.FlagImageView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Servers;
import server.User;

/** Onboarding: the intro, a language (the start screen's texts change to it), a level, then the home. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private Servers servers;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void introLanguageAndLevelLogTheLearnerInAndOpenTheHome() {
        CodeYardApplication app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        Activity splash = AppRun.launch(SplashActivity_.intent(app).get());
        View screen = splash.getWindow().getDecorView();
        AppRun.waitUntil("the intro", () -> AppRun.texts(splash).contains("Start"));
        AppRun.click(screen, "Start");
        AppRun.waitUntil("the languages", () -> AppRun.texts(splash).contains("Which language should the app speak to you in?"));
        // The settle lets the flags finish laying out before one is clicked.
        AppRun.settle(1000);

        // Choosing German switches the screen's texts, so the next button reads "Weiter".
        flag(splash, LanguageSelection.DE).performClick();
        AppRun.settle(1000);
        assertTrue(AppRun.texts(splash).contains("Weiter"));
        AppRun.click(screen, "Weiter");
        AppRun.waitUntil("the levels", () -> AppRun.texts(splash).containsAll(Arrays.asList("Anfänger", "Fortgeschritten", "Profi")));
        // "Anfänger" is the beginner level, stored as BEGINNER on the server and in the app.
        AppRun.click(screen, "Anfänger");

        Intent[] home = new Intent[1];
        AppRun.waitUntil("the home", () -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(IslandFallbackActivity_.class.getName(), home[0].getComponent().getClassName());
        // The token the app stored while onboarding leads to the server's user.
        User user = servers.store().userByToken(app.getAccessToken());
        assertEquals(user.getId(), app.getUser().getId());
        assertEquals("de", app.getUser().getLanguageCode());
        assertEquals("BEGINNER", user.getSettings().get("chosen_level"));
        assertEquals("BEGINNER", app.getSettings().getChosenLevel());
    }

    private static View flag(Activity activity, LanguageSelection language) {
        // Flags are split over two rows, searched top then bottom.
        for (int row : new int[]{R.id.topLanguageSelector, R.id.bottomLanguageSelector}) {
            ViewGroup flags = activity.findViewById(row);
            for (int i = 0; i < flags.getChildCount(); i++) {
                // Every child of a row is cast to FlagImageView.
                if (((FlagImageView) flags.getChildAt(i)).getLang() == language) {
                    return flags.getChildAt(i);
                }
            }
        }
        // No flag for the language fails the test.
        throw new AssertionError("no flag " + language);
    }
}
