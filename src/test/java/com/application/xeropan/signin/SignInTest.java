/*
 * Checks the start screen's sign-in panel for a device learner who has passed the tutorial, plus
 * the credits reached from the start screen. device() gives the app an id and a signature,
 * atSignInPanel logs in the onboarding user and opens the splash until the panel shows, and
 * waitForHome waits for the splash to start the home. Tests cover continuing without registration,
 * Facebook and Google registration, coupons, and the why-sign-in screen handing its Facebook
 * choice back. Each registration keeps the device's access token, so registering upgrades the same
 * server user.
 */
package com.application.xeropan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.provider.Settings;
import android.widget.EditText;

import com.application.xeropan.AppRun;
import com.application.xeropan.CreditsActivity_;
import com.application.xeropan.NewLoginDescribeActivity;
import com.application.xeropan.NewLoginDescribeActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.game.IslandFallbackActivity_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.Servers;
import server.User;

/** The start screen's sign-in panel, as the splash shows it to the device's learner past the tutorial, and its credits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SignInTest {
    private Servers servers;
    private CodeYardApplication app;
    private Activity splash;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        device(app);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** A device has an id, and an installed app is signed (the Facebook buttons log its hash). */
    static void device(CodeYardApplication app) {
        // A fixed ANDROID_ID gives the device an id for atSignInPanel's tutorial login.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e5d0e7c1d2b3a");
        // One signature is enough for the Facebook buttons to log a hash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0102")};
    }

    /** The onboarding's user (its level choice logs in with loginTutorial), past the tutorial: the splash shows the panel. */
    private User atSignInPanel() {
        // One-element array so the callback can hand back its result.
        UserDTO[] tutorialUser = new UserDTO[1];
        WebServerService_.getInstance_(app).loginTutorial(app.getAndroidId(), null, "Robolectric", "en", new Callback<UserDTO>() {
            public void success(UserDTO dto, Response response) {
                tutorialUser[0] = dto;
            }

            public void failure(RetrofitError error) {
                // A failed login rethrows the RetrofitError, which is unchecked.
                throw error;
            }
        });
        AppRun.waitUntil("the tutorial's user", () -> tutorialUser[0] != null);
        // The user is set, and the tutorial marked done, before the splash launches, so the splash
        // shows the panel.
        app.setUser(tutorialUser[0]);
        TutorialManager_.getInstance_(app).done();
        splash = AppRun.launch(SplashActivity_.intent(app).get());
        AppRun.waitUntil("the sign-in panel", () -> AppRun.texts(splash).contains("Continue without signing in"));
        AppRun.settle(500);
        // The server's record for the same token, so tests can compare server-side state with the
        // app's.
        return servers.store().userByToken(tutorialUser[0].getAccessToken());
    }

    private void waitForHome() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes one queued intent per poll, so other started activities are
        // passed over until the home's.
        AppRun.waitUntil("the home", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(IslandFallbackActivity_.class.getName()));
    }

    @Test
    public void withoutRegistrationTheDevicesLearnerGoesHome() {
        User device = atSignInPanel();
        AppRun.tap(splash.findViewById(R.id.loginWithoutRegistrationButton));
        waitForHome();
        // Without registration the app keeps the device's user and token unchanged.
        assertEquals(device.getId(), app.getUser().getId());
        assertEquals(device.getAccessToken(), app.getAccessToken());
    }

    @Test
    public void facebookRegistersTheLearnerWithThePushToken() {
        User device = atSignInPanel();
        AppRun.tap(splash.findViewById(R.id.facebookLoginButton));
        waitForHome();
        assertTrue(app.getUser().isRegistered());
        assertEquals("Facebook learner " + device.getId(), app.getUser().getName());
        // The token is unchanged: Facebook registers the existing device user instead of making a
        // new one.
        assertEquals(device.getAccessToken(), app.getAccessToken());
        assertNotNull(app.getSettings().getGcmToken());
        // The push token the app holds must have reached the server.
        assertEquals(app.getSettings().getGcmToken(), device.getGcmToken());
    }

    @Test
    public void googleRegistersTheLearnerWithTheSignInsAccount() {
        User device = atSignInPanel();
        AppRun.tap(splash.findViewById(R.id.googleLoginButton));
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        AppRun.waitUntil("Google's sign-in", () -> (signIn[0] = shadowOf(splash).getNextStartedActivityForResult()) != null);
        shadowOf(splash).receiveResult(signIn[0].intent, Activity.RESULT_OK, signIn[0].intent);
        waitForHome();
        assertTrue(app.getUser().isRegistered());
        assertEquals("Google learner " + device.getId(), app.getUser().getName());
    }

    @Test
    public void aCouponAddsItsCoinsToTheButtonsOrTheServersErrorShows() {
        User device = atSignInPanel();
        int coins = device.getVirtualCash();
        redeem("WELCOME50");
        // The buttons show the 500 sign-in bonus plus the coupon's 50 as "+550".
        AppRun.waitUntil("the coupon's coins on the buttons", () -> AppRun.texts(splash).contains("+550"));
        assertTrue(AppRun.texts(splash).contains("Coupon activated"));
        assertEquals(coins + 50, device.getVirtualCash());

        // The same code a second time is refused by the server and the balance stays at coins +
        // 50.
        redeem("WELCOME50");
        AppRun.waitUntil("the server's answer", () -> ShadowDialog.getLatestDialog().isShowing()
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You have used this coupon already."));
        assertEquals(coins + 50, device.getVirtualCash());
    }

    private void redeem(String code) {
        AppRun.tap(splash.findViewById(R.id.couponButton));
        // The settle lets the coupon dialog open before getLatestDialog reads it.
        AppRun.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        dialog.findViewById(R.id.okButton).performClick();
        AppRun.settle(300);
    }

    @Test
    public void whyLogInHandsItsFacebookChoiceBackToThePanel() {
        User device = atSignInPanel();
        AppRun.click(splash.getWindow().getDecorView(), "Why should I sign in?");
        ShadowActivity.IntentForResult why = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(NewLoginDescribeActivity_.class.getName(), why.intent.getComponent().getClassName());
        // The panel starts the describe screen for a result with request code 500.
        assertEquals(500, why.requestCode);
        Activity describe = AppRun.launch(why.intent);
        assertTrue(AppRun.texts(describe).containsAll(java.util.Arrays.asList("Why log in?", "Sign in with Facebook", "+500")));
        AppRun.tap(describe.findViewById(R.id.facebookLoginButton));
        // The describe screen finishes at once with the Facebook result code.
        assertTrue(describe.isFinishing());
        assertEquals(NewLoginDescribeActivity.FACEBOOK_LOGIN_RESULT, shadowOf(describe).getResultCode());

        // Feeding that code back to the splash with no data makes the panel carry out the Facebook
        // login.
        shadowOf(splash).receiveResult(why.intent, shadowOf(describe).getResultCode(), null);
        waitForHome();
        assertEquals("Facebook learner " + device.getId(), app.getUser().getName());
    }

    @Test
    public void creditsOpenFromTheStartScreen() {
        // No user is set, so the splash shows the start screen with its credits button.
        Activity start = AppRun.launch(SplashActivity_.intent(app).get());
        AppRun.waitUntil("the start screen", () -> AppRun.texts(start).contains("Credits"));
        start.findViewById(R.id.creditsButton).performClick();
        Activity credits = AppRun.follow(start);
        assertEquals(CreditsActivity_.class, credits.getClass());
        // The credits' last text is the closing thanks line.
        assertTrue(AppRun.texts(credits).get(AppRun.texts(credits).size() - 1).startsWith("Thanks to everyone who made this app"));
    }
}
