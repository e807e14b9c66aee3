/*
 * Fixed set of chat partners. Each constant pairs a title string with a drawable resource id for
 * its profile picture, and three of the five constants share the same drawable.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.R;

public enum ChatBotPartner {
    CHECK_IN("checkin", R.drawable.chatbot_profile), BEGINNER("beginner", R.drawable.doki_chathead), INTERMEDIATE("intermediate", R.drawable.doki_chathead), ADVANCED("advanced", R.drawable.doki_chathead),
    TOPIC_1("atopic1", R.drawable.julie_topic1);

    protected String title;
    protected int profilePicture;

    private ChatBotPartner(String title, int profilePicture) {
        this.title = title;
        this.profilePicture = profilePicture;
    }

    public int getProfilePicture() {
        return profilePicture;
    }

    public String getTitle() {
        return title;
    }
}
