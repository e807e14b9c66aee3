/*
 * Checks what the launcher's splash does with the stored token. With no token it shows the start
 * screen. With a token the server knows it starts a home, and the home depends on the device's
 * memory. With a token the server rejects it drops the token, shows the server's message, and
 * opens the start screen once the message is acknowledged. Each test launches the splash and then
 * reads the next started activity or the latest dialog.
 */
package com.application.xeropan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.fragments.NewStartFragment;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.game.IslandFallbackActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Servers;
import server.User;

/** The launcher's splash: the start screen without a token, the home with one the server knows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Servers servers;
    private CodeYardApplication app;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        app = (CodeYardApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void withoutTokenTheStartScreenShows() {
        Activity splash = AppRun.launch(SplashActivity_.intent(app).get());
        AppRun.waitUntil("the intro", () -> AppRun.texts(splash).contains("Start"));
        assertTrue(((FragmentActivity) splash).getSupportFragmentManager().findFragmentById(R.id.loginFragment) instanceof NewStartFragment);
        assertTrue(AppRun.texts(splash).contains("I already have an account"));
        AppRun.settle(1000);
        // After a settle nothing has been started: the splash stays on the start screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aStoredTokenOpensTheHomeThatSuitsTheDevice() {
        // signIn leaves the app with a token the server knows.
        User user = AppRun.signIn(servers);

        Activity splash = AppRun.launch(SplashActivity_.intent(app).get());
        assertEquals(IslandFallbackActivity_.class.getName(), waitForStart(splash).getComponent().getClassName());
        assertEquals(user.getId(), app.getUser().getId());

        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048L << 20 is 2048 MiB, 2,147,483,648 bytes; with a 256 memory class the same token now
        // leads to GameActivity_ instead of IslandFallbackActivity_.
        memory.totalMem = 2048L << 20;
        shadowOf(manager).setMemoryClass(256);
        shadowOf(manager).setMemoryInfo(memory);
        Activity again = AppRun.launch(SplashActivity_.intent(app).get());
        assertEquals(GameActivity_.class.getName(), waitForStart(again).getComponent().getClassName());
    }

    @Test
    public void aTokenTheServerRejectsIsDroppedWithTheServersMessage() {
        // A token no user on this server has.
        app.setAccessToken("a token of another server");
        Activity splash = AppRun.launch(SplashActivity_.intent(app).get());
        AppRun.waitUntil("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please sign in again."));
        // The rejected token is cleared and no home is started.
        assertNull(app.getAccessToken());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void afterTheRejectedTokensMessageTheStartScreenShows() {
        app.setAccessToken("a token of another server");
        Activity splash = AppRun.launch(SplashActivity_.intent(app).get());
        AppRun.waitUntil("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Tapping okText dismisses the message, after which the intro shows.
        AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.okText));
        AppRun.waitUntil("the intro", () -> AppRun.texts(splash).contains("Start"));
        assertTrue(((FragmentActivity) splash).getSupportFragmentManager().findFragmentById(R.id.loginFragment) instanceof NewStartFragment);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        // Returns the first activity the splash starts, whatever it is; callers check its class.
        AppRun.waitUntil("the home", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
