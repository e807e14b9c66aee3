/*
 * Each tap handler records an option on the server, sets a local settings flag and opens an
 * external target through LinkHelper, and the three steps do not wait for one another. When a
 * recorded option comes back valid, refreshUser reloads the profile from a background thread.
 * notifyRefreshUser then stores the user and updates the title bar's coin count on the UI thread.
 * The survey entry sets its flag and opens its link without recording an option here.
 */
package com.application.xeropan;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.utils.LinkHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The ways to earn coins for free: invite friends, like the Facebook page, rate the app, follow
 * on Twitter, fill in the survey. Each entry records its option on the server, as the daily tasks
 * do, opens its target, and the coins are read again from the profile.
 */
@EActivity(R.layout.activity_shop_free_items)
public class ShopFreeItemsActivity extends XActivity {

    /**
     * Request codes handed to LinkHelper when it opens these targets.
     */
    public static final int FACEBOOK_LIKE_RESULT_CODE = 3201;
    public static final int TWITTER_RESULT_CODE = 3202;
    public static final int SURVEY_RESULT_CODE = 3203;

    @FragmentById
    TitleBar titleBar;

    private LinkHelper linkHelper;

    @AfterViews
    void init() {
        titleBar.init(this, getString(R.string.ShopFreeItemsActivity_title));
        // linkHelper is created in init, and the tap handlers use it.
        linkHelper = new LinkHelper(this);
    }

    @Click
    void inviteFriends() {
        // Starts the contact list with profile opening allowed, so a learner's picture opens that
        // learner's profile there.
        ContactListActivity_.intent(this).showProfileIsAllowed(true).start();
    }

    @Click
    void likeOnFacebook() {
        // The local flag is set straight away without waiting for the server, so it stays set even
        // if recording the option fails.
        setOption("facebook_liked", 1, optionCallback());
        app.getSettings().setUserLikedOnFacebook(true);
        linkHelper.openFacebookForLike(FACEBOOK_LIKE_RESULT_CODE);
    }

    @Click
    void rateApplication() {
        setOption("rating_complete", 1, optionCallback());
        app.getSettings().setRatingCompleted(true);
        linkHelper.rateUs();
    }

    @Click
    void followOnTwitter() {
        setOption("twitter_followed", 1, optionCallback());
        app.getSettings().setUserFollowedOnTwitter(true);
        linkHelper.twitterFollow(TWITTER_RESULT_CODE);
    }

    /**
     * The survey link records its own option.
     */
    @Click
    void fillSurvey() {
        app.getSettings().setSurveyCompleted(true);
        linkHelper.openSurvey(SURVEY_RESULT_CODE);
    }

    /**
     * A new callback is made per tap. An invalid answer is dropped without a message, while a
     * network failure shows an error with no retry.
     */
    private Callback<OptionsDTO> optionCallback() {
        return new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
                if (optionsDTO.isValid()) {
                    refreshUser();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(ShopFreeItemsActivity.this, error, null);
            }
        };
    }

    @Background
    void refreshUser() {
        webServerService.getProfile(new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                notifyRefreshUser(profile);
            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(ShopFreeItemsActivity.this, error, null);
            }
        });
    }

    @UiThread
    void notifyRefreshUser(ProfileDTO profile) {
        // An invalid profile leaves the stored user and the coin count unchanged.
        if (profile.isValid()) {
            app.setUser(profile.getUser());
            titleBar.updateCoin(true);
        }
    }
}
