/*
 * Lists the learners found among the phone's contacts, followed by the contacts themselves, and
 * lets the user follow learners, invite single contacts or invite them all. sendContactsToServer
 * reads and sends the contacts on a background thread, notifyContactsSent applies the server's
 * answer on the UI thread, and bindList hands the merged list to StudentGroupFragment. The fields
 * partners, contacts, followedUserIds and isInvitedAllContacts carry state between these steps and
 * outlive each rebuild, so a follow or invite-all made earlier is still shown after the list is
 * built again. Without the permission, the list is bound with both lists empty.
 */
package com.application.xeropan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.StudentGroupFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.BaseStudentPartnerVM;
import com.application.xeropan.models.ContactListItemVM;
import com.application.xeropan.models.StudentPartnerItemVM;
import com.application.xeropan.models.dto.ContactDTO;
import com.application.xeropan.models.dto.ProfileFriendsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.FollowController;
import com.application.xeropan.views.FollowButtonView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Contacts and invites. With the contacts permission, the phone's contacts are sent to the server,
 * which answers the learners among them: they are listed first, to follow, and the contacts after
 * them, to invite. The header of the list (ContactListHeaderView) shares the invitation code, asks
 * for the permission and invites every contact at once.
 */
@EActivity(R.layout.activity_contact_list)
public class ContactListActivity extends XActivity implements FollowController {

    /**
     * The request code of the share chooser the header opens.
     */
    public static final int SHARE_REQUEST_CODE = 221;
    /**
     * Request code of the contacts permission dialog; onRequestPermissionsResult matches on it and
     * passes every other code to the superclass.
     */
    private static final int READ_CONTACTS_PERMISSION_REQUEST = 3301;

    /**
     * Whether a learner's picture opens that learner's profile.
     */
    @Extra
    boolean showProfileIsAllowed;

    @FragmentById
    TitleBar titleBar;

    @FragmentById
    StudentGroupFragment studentGroupFragment;

    /**
     * Learners from the last server answer, cleared and refilled on each list reload.
     */
    private List<StudentPartnerItemVM> partners = new ArrayList<>();
    /**
     * Contacts as last read from the phone, replaced whole on a list reload.
     */
    private List<ContactListItemVM> contacts = new ArrayList<>();
    /**
     * Starts empty and changes only in follow's success callback, so it holds the follows and
     * unfollows confirmed on this screen and decides whether the next tap follows or unfollows.
     */
    private Set<Integer> followedUserIds = new HashSet<>();
    /**
     * Set once an invite-all is confirmed and never cleared, so every later bindList marks all
     * contacts invited.
     */
    private boolean isInvitedAllContacts = false;

    @AfterViews
    void init() {
        titleBar.init(this, getString(R.string.ContactListActivity_title));
        // With the permission already granted, the list is filled from the server straight away:
        // showList true rebuilds it, and inviteAll false invites nobody.
        if (isContactPermissionAllowed()) {
            showXLoading();
            sendContactsToServer(true, false);
        } else {
            bindList();
        }
    }

    private boolean isContactPermissionAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the contacts permission; once it is there, the contacts are read and sent.
     */
    public void requestReadContactPermission() {
        // The permission is checked again before asking, so a grant made since the list was bound
        // skips the dialog and loads the list directly.
        if (isContactPermissionAllowed()) {
            showXLoading();
            sendContactsToServer(true, false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_CONTACTS_PERMISSION_REQUEST) {
            // An empty grantResults and a denial both leave the list as it is, with no loading
            // shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showXLoading();
                sendContactsToServer(true, false);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the phone's contacts and sends them to the server. With inviteAll every contact is
     * invited too. With showList the list is built again from the server's answer; otherwise only
     * the contacts are marked invited.
     */
    @Background
    public void sendContactsToServer(final boolean showList, final boolean inviteAll) {
        // Runs on the background thread that @Background gives this method, so the contact query
        // stays off the UI thread.
        final List<ContactListItemVM> readContacts = readContacts();
        List<ContactDTO> contactDTOs = new ArrayList<>();
        for (ContactListItemVM contact : readContacts) {
            contactDTOs.add(new ContactDTO(contact.getFirstName(), contact.getLastName(), contact.getEmail(), contact.getPhoneNumber()));
        }
        // The contacts that were read are carried into notifyContactsSent, so the list shows
        // exactly what was sent, and that method runs on the UI thread.
        webServerService.sendContacts(contactDTOs, inviteAll, new Callback<ProfileFriendsDTO>() {
            @Override
            public void success(ProfileFriendsDTO profileFriendsDTO, Response response) {
                notifyContactsSent(profileFriendsDTO, readContacts, showList, inviteAll);
            }

            @Override
            public void failure(RetrofitError error) {
                hideXLoading();
                getErrorHandler().failure(ContactListActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showXLoading();
                        // Retry repeats the call with the same flags, so a failed invite-all is
                        // retried as an invite-all.
                        sendContactsToServer(showList, inviteAll);
                    }
                });
            }
        });
    }

    @UiThread
    void notifyContactsSent(ProfileFriendsDTO profileFriendsDTO, List<ContactListItemVM> readContacts, boolean showList, boolean inviteAll) {
        hideXLoading();
        // A response with errors returns before any state changes, so isInvitedAllContacts stays
        // false after a rejected invite-all.
        if (!profileFriendsDTO.isValid()) {
            getErrorHandler().failure(this, new XErrorContainer(profileFriendsDTO.getErrors()));
            return;
        }
        if (inviteAll) {
            isInvitedAllContacts = true;
        }
        // With showList false only the fragment's invite-all flag changes, and the learners and
        // contacts already shown stay as they are.
        if (showList) {
            partners.clear();
            for (UserDTO user : profileFriendsDTO.getFriends()) {
                // Each learner's follow state comes from followedUserIds, so a follow confirmed
                // before this reload still shows as followed.
                partners.add(new StudentPartnerItemVM(user.getId(), user.getName(), user.getProfileImageUrl(), user.getLevelNumber(),
                        user.getActiveExpressionsCount(), user.getPassiveExpressionsCount(), followedUserIds.contains(user.getId())));
            }
            // The list that was sent is reused rather than read from the phone again.
            contacts = readContacts;
            bindList();
        } else if (inviteAll) {
            studentGroupFragment.setInvitedAllContacts(true);
        }
    }

    private void bindList() {
        List<BaseStudentPartnerVM> items = new ArrayList<>();
        items.addAll(partners);
        for (ContactListItemVM contact : contacts) {
            // The contact objects themselves are marked, so each keeps its invited state in any
            // later bind.
            if (isInvitedAllContacts) {
                contact.setInvited(true);
            }
            items.add(contact);
        }
        // The current permission state is checked on each bind and passed along with the items and
        // the invite-all flag.
        studentGroupFragment.bindInviteFriends(items, isInvitedAllContacts, this, isContactPermissionAllowed());
    }

    /**
     * One entry per contact that has a phone number or an e-mail address, in name order.
     */
    private List<ContactListItemVM> readContacts() {
        // LinkedHashMap keeps the order in which contact ids are first seen, which follows the
        // query's display-name ordering, so the result comes out in name order with each id's rows
        // merged into one String[4].
        LinkedHashMap<Long, String[]> details = new LinkedHashMap<>();
        // One query over the Data table fetches name, phone and e-mail rows together, filtered by
        // the three MIME types given as selection arguments. Columns come back in projection
        // order: 0 is the contact id, 1 the MIME type, and 2 to 4 are DATA1 to DATA3.
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA2, ContactsContract.Data.DATA3},
                ContactsContract.Data.MIMETYPE + " IN (?, ?, ?)",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                ContactsContract.Data.DISPLAY_NAME + " ASC");
        // ContentResolver.query may return null, and the screen then gets an empty list.
        if (cursor == null) {
            return Collections.emptyList();
        }
        try {
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String mimeType = cursor.getString(1);
                // A contact's rows come mixed, and any row that is neither a name nor an e-mail
                // can only be a phone row, given the filter. For example, rows for id 7 in the
                // order name, e-mail a, e-mail b, phone p end as {given, family, a, p}, since only
                // the first e-mail and the first phone are kept.
                String[] contact = details.get(contactId);
                if (contact == null) {
                    // first name, last name, e-mail, phone number
                    contact = new String[4];
                    details.put(contactId, contact);
                }
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // DATA2 is the given name and DATA3 the family name.
                    contact[0] = cursor.getString(3);
                    contact[1] = cursor.getString(4);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // DATA1 is the address.
                    if (contact[2] == null) {
                        contact[2] = cursor.getString(2);
                    }
                } else if (contact[3] == null) {
                    // DATA1 is the phone number.
                    contact[3] = cursor.getString(2);
                }
            }
        } finally {
            cursor.close();
        }

        List<ContactListItemVM> result = new ArrayList<>();
        // A contact with only a name is dropped because it has no e-mail or phone to invite with.
        // Missing names become empty strings, while a missing e-mail or phone stays null.
        for (Long contactId : details.keySet()) {
            String[] contact = details.get(contactId);
            if (contact[2] != null || contact[3] != null) {
                result.add(new ContactListItemVM(contactId.intValue(), contact[0] != null ? contact[0] : "", contact[1] != null ? contact[1] : "",
                        contact[2], contact[3], null, false));
            }
        }
        return result;
    }

    /**
     * Follows a learner, or stops following one already followed.
     */
    @Override
    public void follow(final int userId, final int position, final FollowButtonView followButton) {
        // The direction is decided from followedUserIds at tap time, and the set stays unchanged
        // until the server confirms.
        final boolean follow = !followedUserIds.contains(userId);
        Callback<ProfileFriendsDTO> callback = new Callback<ProfileFriendsDTO>() {
            @Override
            public void success(ProfileFriendsDTO profileFriendsDTO, Response response) {
                if (profileFriendsDTO.isValid()) {
                    // The button then offers the opposite action: UNFOLLOW after a follow, FOLLOW
                    // after an unfollow.
                    if (follow) {
                        followedUserIds.add(userId);
                        followButton.changeState(FollowButtonView.FollowButtonState.UNFOLLOW);
                    } else {
                        followedUserIds.remove(userId);
                        followButton.changeState(FollowButtonView.FollowButtonState.FOLLOW);
                    }
                    // The fragment's stored state for the row is updated to match the button.
                    studentGroupFragment.updateItemState(position, follow);
                } else {
                    getErrorHandler().failure(ContactListActivity.this, new XErrorContainer(profileFriendsDTO.getErrors()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The null listener means a network failure here offers no retry, unlike loading
                // the list.
                getErrorHandler().failure(ContactListActivity.this, error, null);
            }
        };
        if (follow) {
            webServerService.addFriend(userId, callback);
        } else {
            webServerService.removeFriend(userId, callback);
        }
    }

    @Override
    public void openStudentPartnerProfile(int userId) {
        // Without the extra, a picture tap does nothing; ShopFreeItemsActivity starts this screen
        // with it set to true.
        if (showProfileIsAllowed) {
            FriendProfileActivity_.intent(this).userId(userId).start();
        }
    }

    /**
     * Invites one contact.
     */
    @Override
    public void invite(final int position, ContactDTO contact, final FollowButtonView followButton) {
        // A single invite reuses sendContacts with a one-element list and inviteAll true. Only the
        // answer's validity is used, not its friends.
        List<ContactDTO> invited = new ArrayList<>();
        invited.add(contact);
        webServerService.sendContacts(invited, true, new Callback<ProfileFriendsDTO>() {
            @Override
            public void success(ProfileFriendsDTO profileFriendsDTO, Response response) {
                if (profileFriendsDTO.isValid()) {
                    // Only this row is marked invited, and isInvitedAllContacts stays unchanged.
                    followButton.changeState(FollowButtonView.FollowButtonState.INVITED);
                    studentGroupFragment.updateItemState(position, true);
                } else {
                    getErrorHandler().failure(ContactListActivity.this, new XErrorContainer(profileFriendsDTO.getErrors()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(ContactListActivity.this, error, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header shows the loading view before it opens the share chooser.
        if (requestCode == SHARE_REQUEST_CODE) {
            hideXLoading();
        }
    }
}
