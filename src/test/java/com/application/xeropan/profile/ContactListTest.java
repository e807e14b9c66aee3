/*
 * Checks the contacts and invite screen through Robolectric against local API servers, with
 * PhoneContacts registered as the contacts provider and holding three entries. One test follows
 * the screen from copying and sharing the invite code, through the contacts permission, to
 * following a learner and inviting a contact; the other grants the permission up front and invites
 * everyone at once. Results are checked both on screen and in the server's records for the
 * signed-in user.
 */
package com.application.xeropan.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import server.Servers;
import server.User;

/** Contacts and invites: the phone's contacts go to the server, its learners are followed, the others invited. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    private Servers servers;
    private User user;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        user = AppRun.signIn(servers);
        // install must come before add, since each add writes through the content resolver to the
        // registered provider.
        PhoneContacts.install();
        // One contact with only an e-mail address, one with only a phone number and one more with
        // only an e-mail address; the invite checks later look for exactly these values.
        PhoneContacts.add(1, "David", "Green", "david.green@example.com", null);
        PhoneContacts.add(2, "Zoe", "Adams", null, "+36 30 123 4567");
        PhoneContacts.add(3, "Yves", "Baker", "yves@example.org", null);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    @Test
    public void contactsAreSentThenALearnerFollowedAndAContactInvited() {
        Activity contacts = AppRun.launch(ContactListActivity_.intent(RuntimeEnvironment.getApplication()).showProfileIsAllowed(true).get());
        View screen = contacts.getWindow().getDecorView();
        // The header shows the invite code, "INVITE" followed by the user's id.
        AppRun.waitUntil("the invite header", () -> AppRun.texts(contacts).contains("INVITE" + user.getId()));
        AppRun.click(screen, "Copy code");
        ClipboardManager clipboard = (ClipboardManager) contacts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE" + user.getId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppRun.click(screen, "Share");
        // Share starts a chooser; the shared text sits in the intent wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(contacts).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("INVITE" + user.getId()));
        // The chooser's result is fed back so the screen carries on as after a finished share.
        shadowOf(contacts).receiveResult(chooser, Activity.RESULT_OK, null);

        AppRun.click(screen, "Show my contacts");
        // The screen asks for READ_CONTACTS; the test records the grant on the application and
        // then hands the result to the activity itself, with the request code the activity used.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(shadowOf(contacts).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.waitUntil("the learners among the contacts", () -> AppRun.texts(contacts).contains("David Green"));
        AppRun.tap(contacts.findViewById(R.id.closeInfo));
        RecyclerView list = contacts.findViewById(R.id.inviteFriendsRecycler);
        assertEquals("the header, the one learner not followed yet, the three contacts", 5, list.getAdapter().getItemCount());

        // Following the learner puts id 1004 among the user's friends on the server and turns the
        // button to "Unfollow".
        AppRun.tap(button(list, "David Green"));
        AppRun.waitUntil("the followed learner on the server", () -> user.getFriendIds().contains(1004));
        AppRun.settle(200);
        assertEquals("Unfollow", button(list, "David Green").getText().toString());
        // The avatar, not the button, opens that learner's profile with the same id.
        AppRun.tap(row(list, "David Green").findViewById(R.id.profileImageContainer));
        assertEquals(1004, shadowOf(contacts).getNextStartedActivity().getIntExtra("userId", 0));

        AppRun.tap(button(list, "Zoe Adams"));
        AppRun.waitUntil("the invited contact on the server", () -> user.getInvitedContacts().contains("+36 30 123 4567"));
        AppRun.settle(200);
        assertEquals("Invited", button(list, "Zoe Adams").getText().toString());
        // Only the one contact tapped is invited.
        assertEquals(1, user.getInvitedContacts().size());
    }

    @Test
    public void inviteAllInvitesEveryContact() {
        // Granted before launch, so the contacts load with no request step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity contacts = AppRun.launch(ContactListActivity_.intent(RuntimeEnvironment.getApplication()).showProfileIsAllowed(true).get());
        AppRun.waitUntil("the contacts", () -> AppRun.texts(contacts).contains("Invite all"));
        AppRun.click(contacts.getWindow().getDecorView(), "Invite all");
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        AppRun.waitUntil("every contact invited on the server", () -> user.getInvitedContacts().equals(
                new HashSet<>(Arrays.asList("david.green@example.com", "+36 30 123 4567", "yves@example.org"))));
        AppRun.settle(500);
        RecyclerView list = contacts.findViewById(R.id.inviteFriendsRecycler);
        // Once everyone is invited the "Invite all" text is gone from the screen.
        assertFalse(AppRun.texts(contacts).contains("Invite all"));
        for (String name : new String[]{"Yves Baker", "Zoe Adams"}) {
            assertEquals("Invited", button(list, name).getText().toString());
        }
    }

    /** The list's row with this name, scrolled into sight. */
    private static View row(RecyclerView list, String name) {
        // Every position, header included, is scrolled into view and settled in turn, since the
        // layout manager holds a view only for laid-out positions; the first row whose texts hold
        // the name wins, and a name on no row fails the test.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppRun.settle(100);
            View row = list.getLayoutManager().findViewByPosition(position);
            if (row != null && AppRun.texts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError("no row of " + name);
    }

    /** The follow or invite button of the row with this name. */
    private static TextView button(RecyclerView list, String name) {
        return row(list, name).findViewById(R.id.button);
    }
}
