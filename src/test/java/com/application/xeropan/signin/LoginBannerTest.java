/*
 * Checks the home's login banner for a learner who skipped registration, on a fixed 360x640dp hdpi
 * screen. setUp starts the servers, prepares the device, signs in, marks the tutorial done, then
 * follows the splash to the home and waits until the banner fragment is resumed. Facebook and
 * Google sign-ins must register the learner and remove the banner, while closing it only hides it.
 */
package com.application.xeropan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fragments.LoginRecommendationFragment;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.Servers;
import server.User;

/** The HUD's login banner, on the home of a learner who went on without registering, past the tutorial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LoginBannerTest {
    private Servers servers;
    private CodeYardApplication app;
    private User learner;
    private Activity home;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        // Gives the device the id and package signature the Facebook buttons need.
        SignInTest.device(app);
        learner = AppRun.signIn(servers);
        // Marking the tutorial done before launch makes the splash lead to the home.
        TutorialManager_.getInstance_(app).done();
        // follow takes the activity the splash starts, which is the home.
        home = AppRun.follow(AppRun.launch(SplashActivity_.intent(app).get()));
        // banner() stays null until the fragment attaches, and isResumed makes sure its buttons
        // are live before tests tap them.
        AppRun.waitUntil("the banner", () -> banner() != null && banner().isResumed());
        AppRun.settle(500);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    private Fragment banner() {
        // Null once the fragment is removed, which assertSignedInWith waits for.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.loginRecommendationContainer);
    }

    private void assertSignedInWith(String provider) {
        AppRun.waitUntil("the banner to go", () -> banner() == null);
        assertTrue(app.getUser().isRegistered());
        // The server names a registered learner as provider plus " learner " plus id, e.g. "Google
        // learner 7".
        assertEquals(provider + " learner " + learner.getId(), app.getUser().getName());
        // The home's coin counter must show the server's balance after sign-in.
        assertEquals(String.valueOf(learner.getVirtualCash()), ((TextView) home.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void facebookSignsInAndTheBannerGoes() {
        assertTrue(banner() instanceof LoginRecommendationFragment);
        AppRun.tap(home.findViewById(R.id.facebookLogin));
        assertSignedInWith("Facebook");
    }

    @Test
    public void googleSignsInAndTheBannerGoes() {
        AppRun.tap(home.findViewById(R.id.googleLogin));
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        // The one-element array carries the captured request out of the lambda; the assignment
        // inside the condition stores it on each poll.
        AppRun.waitUntil("Google's sign-in", () -> (signIn[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        // Answers the sign-in request with RESULT_OK and the request's own intent as data.
        shadowOf(home).receiveResult(signIn[0].intent, Activity.RESULT_OK, signIn[0].intent);
        assertSignedInWith("Google");
    }

    @Test
    public void closeHidesTheBanner() {
        // Closing hides the container as INVISIBLE and leaves the learner unregistered.
        home.findViewById(R.id.close).performClick();
        AppRun.settle(1500);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loginRecommendationContainer).getVisibility());
        assertFalse(AppRun.texts(home).contains("Facebook"));
        assertFalse(app.getUser().isRegistered());
    }
}
