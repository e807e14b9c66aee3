package com.application.xeropan.presentation;

import com.application.xeropan.models.dto.ContactDTO;
import com.application.xeropan.views.FollowButtonView;

/**
 * Host of the student partner rows: follows a user, opens a profile, invites a contact.
 */
public interface FollowController {
    void follow(int userId, int position, FollowButtonView followButton);

    void openStudentPartnerProfile(int userId);

    void invite(int position, ContactDTO contact, FollowButtonView followButton);
}
