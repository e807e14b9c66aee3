/*
 * Each test signs in and opens SettingsActivity in setUp, then clicks rows by their visible text
 * and checks two sides. One is the option stored for the user on the API server; the other is the
 * row's state or the activity it started. Server values are polled with waitUntil. Started
 * activities are read from the settings activity's shadow, and each read consumes one intent. Rows
 * that carry a reward are checked with done, which needs the check mark shown and the coin gone.
 */
package com.application.xeropan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.application.xeropan.AppRun;
import com.application.xeropan.ChatActivity_;
import com.application.xeropan.KnowledgeBaseActivity_;
import com.application.xeropan.LanguagesActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.android.Settings;
import com.application.xeropan.android.CodeYardApplication;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Servers;
import server.User;

/** The settings screen (the HUD menu's settings button) against the API server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Servers servers;
    private User user;
    /**
     * Shared by every test: setUp launches it, and click and done act on it.
     */
    private Activity settings;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        user = AppRun.signIn(servers);
        settings = AppRun.launch(SettingsActivity_.intent(RuntimeEnvironment.getApplication()).get());
        AppRun.settle(500);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void togglesWriteTheirSettingAndSendTheirOption() {
        // One tap each turns all three toggles off, as the assertFalse below requires.
        for (int row : new int[]{R.id.islandSounds, R.id.practiceReminder, R.id.followPushController}) {
            AppRun.tap(settings.findViewById(row).findViewById(R.id.toggle));
        }
        // Only two of the three toggles send an option, so the server's map is expected to hold
        // exactly two entries; island sounds is checked only in the local settings.
        AppRun.waitUntil("the options on the server", () -> user.getSettings().size() == 2);
        Settings local = app().getSettings();
        // One assertion covers all three: any toggle still on fails it.
        assertFalse(local.getIslandSoundsEnabled() || local.getPracticeReminderEnabled() || local.getFollowerNotificationEnabled());
        assertEquals("false", user.getSettings().get("practice_reminder"));
        assertEquals("false", user.getSettings().get("follower_notifications_enabled"));
    }

    /** A wrong address stays in the dialog, marked; a right one goes to the server and the row is done. */
    @Test
    public void emailRowSendsTheEmail() {
        click("Add your e-mail address");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input);
        // A text that is not an address is rejected: the field gets an error and the dialog is
        // still showing after 300 ms.
        input.setText("no address");
        dialog.findViewById(R.id.okButton).performClick();
        AppRun.settle(300);
        assertNotNull(input.getError());
        assertTrue(dialog.isShowing());

        input.setText("learner@mail.example");
        dialog.findViewById(R.id.okButton).performClick();
        // The e-mail reaches the server first; then the dialog closes, the row shows done and the
        // local settings keep the address.
        AppRun.waitUntil("the e-mail on the server", () -> "learner@mail.example".equals(user.getEmail()));
        AppRun.waitUntil("the dialog closed", () -> !dialog.isShowing());
        AppRun.waitUntil("the row done", () -> done(R.id.eMail));
        assertEquals("learner@mail.example", app().getSettings().getEmail());
    }

    @Test
    public void rewardLinksRecordTheirOptionAndOpenTheirTarget() {
        click("Rate us");
        AppRun.waitUntil("the rating on the server", () -> "true".equals(user.getSettings().get("rating_complete")) && done(R.id.rateUs));
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());

        click("Like us on Facebook");
        AppRun.waitUntil("the like on the server", () -> "true".equals(user.getSettings().get("facebook_liked")) && done(R.id.facebookLike));
        assertEquals(settings.getString(R.string.facebook_url), shadowOf(settings).getNextStartedActivity().getDataString());

        click("Fill in our survey");
        // The survey option is stored as "1", not "true" like the others, and it is set before the
        // survey closes; the row only shows done after the survey screen returns, here with
        // RESULT_CANCELED.
        AppRun.waitUntil("the survey on the server", () -> "1".equals(user.getSettings().get("survey_complete")));
        Intent survey = shadowOf(settings).getNextStartedActivity();
        assertEquals(settings.getString(R.string.googleFormsSurveyUrl), survey.getStringExtra("url"));
        shadowOf(settings).receiveResult(survey, Activity.RESULT_CANCELED, null);
        assertTrue(done(R.id.questionnaire));

        click("Join the beta testers");
        // The beta group opens a Facebook group URL; unlike the survey, its server option is
        // checked only after the result comes back, even a cancelled one.
        Intent group = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://www.facebook.com/groups/" + settings.getString(R.string.betaTestGroupLink), group.getDataString());
        shadowOf(settings).receiveResult(group, Activity.RESULT_CANCELED, null);
        AppRun.waitUntil("the beta group on the server", () -> "true".equals(user.getSettings().get("join_beta_tester_complete")) && done(R.id.joinBetaTester));
    }

    @Test
    public void facebookShareSharesTheInvitation() {
        click("Share on Facebook");
        AppRun.waitUntil("the share on the server", () -> "true".equals(user.getSettings().get("settings_facebook_share")) && done(R.id.facebookShare));
        // The description of the last shared link carries the signed-in user's invitation code.
        String text = ((ShareLinkContent) ShareDialog.getLastShared()).getContentDescription();
        assertTrue(text, text.contains(app().getUser().getInvitationCode()));
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Each pair is a row's text and the name of the string resource holding its URL;
        // getIdentifier resolves that name at run time.
        String[][] pages = {{"Jobs", "careerLink"}, {"Privacy policy", "pp_path"}, {"Terms and conditions", "toc_path"}};
        for (String[] page : pages) {
            click(page[0]);
            Intent web = shadowOf(settings).getNextStartedActivity();
            assertEquals(SimpleWebViewActivity_.class.getName(), web.getComponent().getClassName());
            assertEquals(page[0], web.getStringExtra("title"));
            int url = settings.getResources().getIdentifier(page[1], "string", settings.getPackageName());
            assertEquals(settings.getString(url), web.getStringExtra("url"));
        }
        click("App language");
        assertEquals(LanguagesActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click("Help");
        assertEquals(KnowledgeBaseActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Chat opens on a long click, so it is pressed directly instead of being found by its
        // text.
        settings.findViewById(R.id.chat).performLongClick();
        assertEquals(ChatActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private CodeYardApplication app() {
        return (CodeYardApplication) settings.getApplication();
    }

    private void click(String row) {
        // Rows are found by their text anywhere in the window's decor view, then given 300 ms, so
        // a test can read the started activity right after.
        AppRun.click(settings.getWindow().getDecorView(), row);
        AppRun.settle(300);
    }

    /** The row shows its check mark (task done) instead of its coin. */
    private boolean done(int row) {
        View view = settings.findViewById(row);
        // Both must hold: the check visible and the coin GONE, not just INVISIBLE.
        return view.findViewById(R.id.check).getVisibility() == View.VISIBLE && view.findViewById(R.id.coin).getVisibility() == View.GONE;
    }
}
