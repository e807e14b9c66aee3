/*
 * Launches the web page, help, language and error activities directly from their intents after
 * signing in, one per test, and drives each one as far as Robolectric allows. For web views the
 * tests call the WebViewClient's callbacks by hand. They watch the PulseLoadingView that the
 * private loading helper looks for among the decor view's children. The language test polls the
 * server's user until the choice arrives, and the error test measures its delay with fixed
 * settles.
 */
package com.application.xeropan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ErrorHandleActivity_;
import com.application.xeropan.KnowledgeBaseActivity_;
import com.application.xeropan.LanguagesActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.views.PulseLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import server.Servers;
import server.User;

/** The screens the settings open: a web page, the help, the app's language; and the error screen's restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Servers servers;
    private User user;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        user = AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** Robolectric's WebView fetches nothing: the page is the URL it is asked for, its end the client's callback. */
    @Test
    public void webPageShowsItsUrlAndKeepsLinksInside() {
        // The privacy policy string is the URL under test, the same resource the settings row
        // passes for this page.
        String page = RuntimeEnvironment.getApplication().getString(R.string.pp_path);
        Activity web = AppRun.launch(SimpleWebViewActivity_.intent(RuntimeEnvironment.getApplication()).title("Privacy policy").url(page).get());
        WebView view = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertTrue(AppRun.texts(web).contains("Privacy policy"));
        // Right after launch the loader is up, since no page-finished callback has arrived yet.
        assertTrue(loading(web));

        // Calling onPageFinished by hand ends the load; the loader is then expected to go.
        shadow.getWebViewClient().onPageFinished(view, page);
        AppRun.waitUntil("the loader gone", () -> !loading(web));
        // true means the client handles the link itself; the URL with #cookies then shows as
        // loaded in the same view, which keeps the link inside the screen.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, page + "#cookies"));
        assertEquals(page + "#cookies", shadow.getLastLoadedUrl());

        // Back finishes the activity at once here.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void helpShowsTheHelpPage() {
        Activity help = AppRun.launch(KnowledgeBaseActivity_.intent(RuntimeEnvironment.getApplication()).get());
        WebView view = help.findViewById(R.id.webView);
        // The help screen loads the knowledgeBaseLink string.
        assertEquals(help.getString(R.string.knowledgeBaseLink), shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        AppRun.waitUntil("the loader gone", () -> !loading(help));
        assertTrue(AppRun.texts(help).contains("Help"));
    }

    @Test
    public void languageChosenGoesToTheServer() {
        Activity languages = AppRun.launch(LanguagesActivity_.intent(RuntimeEnvironment.getApplication()).get());
        AppRun.settle(500);
        // flag_de is tapped, then next, each tap given 500 ms.
        AppRun.tap(languages.findViewById(R.id.flag_de));
        AppRun.settle(500);
        AppRun.tap(languages.findViewById(R.id.next));
        // The language reaches the server's user first and then the screen closes; after that both
        // the app locale and the locally held user carry "de".
        AppRun.waitUntil("the language on the server", () -> "de".equals(user.getLanguageCode()));
        AppRun.waitUntil("the screen closed", languages::isFinishing);
        assertEquals("de", ((CodeYardApplication) languages.getApplication()).getAppLocale());
        assertEquals("de", ((CodeYardApplication) languages.getApplication()).getUser().getLanguageCode());
    }

    @Test
    public void errorScreenRestartsTheSplashAfterItsDelay() {
        Activity error = AppRun.launch(ErrorHandleActivity_.intent(RuntimeEnvironment.getApplication()).get());
        // At 4000 ms the screen is still open, and by 5500 ms it has started the splash and
        // finished, so its delay falls between the two.
        AppRun.settle(4000);
        assertFalse(error.isFinishing());
        AppRun.settle(1500);
        Intent splash = shadowOf(error).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that flag alone, whatever other flags the
        // intent has.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(error.isFinishing());
    }

    /**
     * true when any direct child of the decor view is a PulseLoadingView; deeper descendants are
     * not searched.
     */
    private static boolean loading(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof PulseLoadingView) {
                return true;
            }
        }
        return false;
    }
}
