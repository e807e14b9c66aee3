/*
 * Runs the settings screen: it binds toggle and link rows to locally stored settings and to the
 * current user, then reacts to taps by opening surveys, rating, Facebook pages, web pages or other
 * screens. Choices the server must know about go through setOption, which posts one key/value pair
 * on a background thread and, on success, hands control to notifyOptionSetted on the UI thread to
 * update local flags and each row's coin state. Rewarded options then call refreshUser so the
 * title bar coin count follows the server profile. Results of launched activities come back
 * through onActivityResult, which routes them by request code, passing any code it does not
 * recognise to the Facebook callback manager.
 */
package com.application.xeropan;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.LinkHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.SettingLinkView;
import com.application.xeropan.views.SettingToggleView;
import com.application.xeropan.views.SettingsHeaderView;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * AndroidAnnotations generates a SettingsActivity_ subclass that inflates the layout and injects
 * the fields below, so the annotated fields are only usable from init onwards.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends XActivity {

    //region Static variables
    public static int FACEBOOK_LIKE_RESULT_CODE = 2400;
    public static int BETA_TESTER_RESULT_CODE = 2300;
    public static int RATE_US_RESULT_CODE = 2200;
    public static int SURVEY_RESULT_CODE = 2100;

    /**
     * Matched in onRequestPermissionsResult; a grant there turns the practice reminder on.
     */
    public static int REQUEST_PUSH = 123;

    //endregion

    //region Views

    @FragmentById TitleBar titleBar;

    /**
     * Each toggle is bound in init with its stored value as the starting state.
     */
    @ViewById SettingToggleView islandSounds;
    @ViewById SettingToggleView lessonSounds;
    @ViewById SettingToggleView practiceReminder;
    @ViewById SettingToggleView followPushController;

    /**
     * Shown as done, hidden, or clickable, depending on the user's email and the stored settings
     * email (see init).
     */
    @ViewById SettingLinkView eMail;
    @ViewById LinearLayout eMailSeparator;

    @ViewById SettingLinkView questionnaire;
    @ViewById SettingLinkView rateUs;
    @ViewById SettingLinkView facebookLike;
    @ViewById SettingLinkView facebookShare;
    @ViewById SettingLinkView joinBetaTester;

    /**
     * Build and version labels get fixed text in init; the memory label is always hidden there.
     */
    @ViewById SettingsHeaderView buildLabel;
    @ViewById SettingsHeaderView versionLabel;
    @ViewById SettingsHeaderView memoryLabel;

    @ViewById SettingLinkView job;
    @ViewById LinearLayout jobSeparator;
    @ViewById SettingLinkView chooseLanguage;
    @ViewById SettingLinkView knowledgeBase;
    @ViewById SettingLinkView privacyPolicy;
    @ViewById SettingLinkView termsAndConditions;
    @ViewById LinearLayout memorySeparator;

    //endregion

    //region LinkHelper and other variables
    @Bean AnalyticsManager analyticsManager;

    /**
     * Helpers are created in init and stay null until then.
     */
    LinkHelper linkHelper;
    InputPopupHelper inputPopupHelper;
    SimplePopupHelper simplePopupHelper;

    /**
     * Created in init and shared by two paths: the share dialog registers on it, and
     * onActivityResult forwards unhandled results to it so the share callback fires.
     */
    CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;

    //endregion

    //region Activity
    @AfterViews
    public void init(){

        // Runs once after views are injected; it sets up helpers and the Facebook SDK first
        // because later row listeners depend on them, then binds every row.
        simplePopupHelper = new SimplePopupHelper();
        analyticsManager.trackScreen(AnalyticsManager.Screen.SETTINGS);
        userActionManager.sendUserAction(UserActionType.USER_ACTION_OPEN_SETTINGS, 1);
        linkHelper = new LinkHelper(SettingsActivity.this);


        // The SDK is initialised before the callback manager and share dialog are created below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new com.facebook.share.widget.ShareDialog(this);

        // A successful share records the option on the server; cancelling does nothing and an
        // error is reported without a retry action.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
            @Override
            public void onSuccess(com.facebook.share.Sharer.Result result) {
                setOption("settings_facebook_share", true);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                getErrorHandler().failure(SettingsActivity.this, error.toString(), null);
            }
        });


        inputPopupHelper = new InputPopupHelper();

        titleBar.init(this, getString(R.string.menu_settings));

        // Sound toggles only change local settings; unlike the reminder and follower toggles,
        // nothing is sent to the server.
        islandSounds.bindToggle(app.getSettings().getIslandSoundsEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                app.getSettings().setIslandSoundsEnabled(b);
            }
        });

        lessonSounds.bindToggle(app.getSettings().getLessonSoundsEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                app.getSettings().setLessonSoundsEnabled(b);
            }
        });

        // Goes through setPushEnabled so the change is stored locally and sent as the
        // practice_reminder option.
        practiceReminder.bindToggle(app.getSettings().getPracticeReminderEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setPushEnabled(b);
            }
        });

        followPushController.bindToggle(app.getSettings().getFollowerNotificationEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleFollowNotificationEnabled(b);
            }
        });

        // The survey's completed flag is set only when onActivityResult sees SURVEY_RESULT_CODE,
        // not on click.
        questionnaire.bindLink(app.getSettings().IsSurveyCompleted(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkHelper.openSurvey(SURVEY_RESULT_CODE);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_QUESTIONNAIRE);
            }
        });

        // The rating is marked complete locally and on the server before the store page opens, so
        // it counts whether or not the user actually rates.
        rateUs.bindLink(app.getSettings().IsRatingCompleted(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_RATE_US);
                setOption("rating_complete", true);
                app.getSettings().setRatingCompleted(true);
                linkHelper.rateUsForSettings();
            }
        });

        // Users with the hu locale get a link without a completed flag, and onActivityResult never
        // sends the join option for them, so their row never changes coin state.
        if(isHungarianUser()){
            joinBetaTester.bindLink(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_JOIN_BETA);
                    getOpenFacebookForBecomeTester(getString(R.string.betaTestGroupLink));
                }
            });
        }else {
            // Other users see the stored completion flag; returning from the group page sends
            // join_beta_tester_complete.
            joinBetaTester.bindLink(app.getSettings().IsJoinBetaTesterCompleted(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_JOIN_BETA);
                    getOpenFacebookForBecomeTester(getString(R.string.betaTestGroupLink));
                }
            });
        }

        // Completion is recorded only after the share dialog reports success, through setOption
        // and notifyOptionSetted.
        facebookShare.bindLink(app.getSettings().isFacebookShareCompleted(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_SHARE_ON_FACEBOOK);

                // If the dialog cannot show link content, the click only records the analytics
                // event.
                if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                    com.facebook.share.model.ShareLinkContent shareContent = new com.facebook.share.model.ShareLinkContent.Builder()
                            .setContentTitle(getString(R.string.facebook_share_post_title))
                            .setContentDescription(getString(R.string.facebook_share_post_content, app.getUser().getInvitationCode(), app.getUser().getName()) )
                            .setContentUrl(Uri.parse("http://learning-app.example"))
                            .build();
                    shareDialog.show(shareContent);
                }
            }
        });

        // The like flag is sent to the server before the page opens (see openFacebookForLike).
        facebookLike.bindLink(app.getSettings().IsUserLikedOnFacebook(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_LIKE_ON_FACEBOOK);
                openFacebookForLike();
            }
        });

        // Three cases: user email and stored email both non-empty shows the row as done with no
        // listener; user email set but stored email empty hides the row and its separator; no user
        // email makes the row a prompt for entering one.
        if(app.getUser().getEmail() != null && !app.getUser().getEmail().equals("")  && !app.getSettings().getEmail().equals("")){
            eMail.bindLink(true, null);
        }else
        if(app.getUser().getEmail() != null && !app.getUser().getEmail().equals("")  && app.getSettings().getEmail().equals("")){
            eMail.setVisibility(View.GONE);
            eMailSeparator.setVisibility(View.GONE);
        }else
        if (app.getUser().getEmail() == null || app.getUser().getEmail().equals("")) {
            eMail.bindLink(false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_EMAIL_ADD);

                    // Opens the input popup with empty starting text; the callback receives what
                    // the user typed.
                    inputPopupHelper.showWordInfoDialog(SettingsActivity.this, "", new InputPopupHelper.PopupCallback() {
                        @Override
                        public void ok(final String email) {

                            // A valid address closes the popup after a delay and starts the
                            // update; an invalid one calls wrongInput and leaves the popup open.
                            if (isValidEmail(email)) {
                                // The timer task runs on the Timer's own thread 500 ms after
                                // scheduling, then cancels the timer so that thread ends.
                                final Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        inputPopupHelper.closeDialogs();
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(timerTask, 500);

                                // The server update starts at once and does not wait for the popup
                                // to close.
                                updateEmail(email);
                            } else {
                                inputPopupHelper.wrongInput();
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
            });
        }


        // Tracks the tap, then opens the career page in the in-app web view.
        job.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_CAREER);
                SimpleWebViewActivity_.intent(SettingsActivity.this)
                        .title(getResources().getString(R.string.settings_job))
                        .url(getResources().getString(R.string.careerLink))
                        .start();
                // Called right after start so the new screen slides in from the right; the same
                // pair is used by every navigation row below.
                overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
            }
        });


        // Tracks the tap and opens the language selection screen.
        chooseLanguage.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_LANGUAGE);
                LanguagesActivity_.intent(SettingsActivity.this).start();
                overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
            }
        });

        // Tracks the tap and opens the help screen.
        knowledgeBase.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_HELP);
                KnowledgeBaseActivity_.intent(SettingsActivity.this).start();
                overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
            }
        });

        // Tracks the tap and opens the privacy policy in the in-app web view.
        privacyPolicy.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_PP);
                SimpleWebViewActivity_.intent(SettingsActivity.this)
                        .title(getResources().getString(R.string.privacy_policy_title))
                        .url(getResources().getString(R.string.pp_path))
                        .start();
                overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
            }
        });

        // Tracks the tap and opens the terms page in the in-app web view.
        termsAndConditions.bindLink(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.SETTINGS_TERMS);

                SimpleWebViewActivity_.intent(SettingsActivity.this)
                        .title(getResources().getString(R.string.terms_and_conditions_title))
                        .url(getResources().getString(R.string.toc_path))
                        .start();
                overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
            }
        });

        // Build and version text come from fixed values passed into the format strings, not from
        // package info.
        buildLabel.setText(getResources().getString(R.string.build, "2.0.77"));
        versionLabel.setText(getResources().getString(R.string.version, String.valueOf(27700)));
        memoryLabel.setVisibility(View.GONE);
        memorySeparator.setVisibility(View.GONE);
    }

    /**
     * Also called from onRequestPermissionsResult; stores the flag locally first, then sends it as
     * practice_reminder, e.g. false becomes "false".
     */
    public void setPushEnabled(boolean b){
        app.getSettings().setPracticeReminderEnabled(b);
        setOption("practice_reminder", b);
    }

    /**
     * Stores the flag locally, then sends it as follower_notifications_enabled; notifyOptionSetted
     * has no branch for this key, so success changes no UI.
     */
    public void toggleFollowNotificationEnabled(boolean b){
        app.getSettings().setFollowerNotificationEnabled(b);
        setOption("follower_notifications_enabled", b);
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The option is sent before the page opens, so the like is credited on the click itself.
     */
    @SuppressWarnings("WeakerAccess")
    public void openFacebookForLike(){
        setOption("facebook_liked", true);
        linkHelper.openFacebookForLike(FACEBOOK_LIKE_RESULT_CODE);
    }

    /**
     * Calls super first; the survey code marks the survey done locally only, without a server
     * call, the beta code sends the join option for non-hu users, and every other code goes to
     * callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == SURVEY_RESULT_CODE) {
            app.getSettings().setSurveyCompleted(true);
            questionnaire.changeCoinState();
        }else
        if(requestCode == BETA_TESTER_RESULT_CODE) {
            if(!isHungarianUser())
                setOption("join_beta_tester_complete", true);
        }else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on a background thread; success passes the profile to notifyEmailChange on the UI
     * thread, and failure shows an error whose retry action calls this again with the same
     * address.
     */
    @Background
    public void updateEmail(final String email){
        webServerService.updateEmail(email, new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                notifyEmailChange(profileDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(SettingsActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateEmail(email);
                    }
                });
            }
        });
    }

    /**
     * Builds a nested map such as {"option": {"rating_complete": "true"}}, holding exactly one key
     * per call. Success goes to notifyOptionSetted; failure offers a retry that repeats the same
     * key and value.
     */
    @Background
    public void setOption(final String option, final boolean completed){
        HashMap<String, String> options = new HashMap<>();
        options.put(option, String.valueOf(completed));

        HashMap<String, HashMap<String, String>> requestDTO = new HashMap<>();
        requestDTO.put("option", options);

        webServerService.setOption(requestDTO, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
                notifyOptionSetted(option, optionsDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(SettingsActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setOption(option, completed);
                    }
                });
            }
        });
    }

    /**
     * Fetches the profile after a rewarded option so the coin count can be refreshed; a failure is
     * reported without a retry action.
     */
    @Background
    public void refreshUser(){
        webServerService.getProfile(new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                notifyRefreshUser(profileDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(SettingsActivity.this, error, null);
            }
        });
    }

    /**
     * Acts only when the response is valid. The like, rating and join options refresh the user,
     * set their local flag and flip the row's coin state; the share option skips the refresh and
     * uses its own completion call; any other key changes nothing here.
     */
    @UiThread
    public void notifyOptionSetted(String option, OptionsDTO options){
        if(options.isValid()) {
            if(option.equals("facebook_liked")) {
                refreshUser();
                app.getSettings().setUserLikedOnFacebook(true);
                facebookLike.changeCoinState();
            }else
                if(option.equals("rating_complete")) {
                    refreshUser();
                    app.getSettings().setRatingCompleted(true);
                    rateUs.changeCoinState();
                }else
                if(option.equals("join_beta_tester_complete")) {
                    refreshUser();
                    app.getSettings().setJoinBetaTesterCompleted(true);
                    joinBetaTester.changeCoinState();
                }else
                if(option.equals("settings_facebook_share")) {
                    app.getSettings().setFacebookShareCompleted(true);
                    facebookShare.completeFacebookShare();
                }


        }
    }

    /**
     * A valid profile replaces the app's user and tells the title bar to update its coin display;
     * an invalid one is ignored.
     */
    @UiThread
    public void notifyRefreshUser(ProfileDTO profile){
        if(profile.isValid()) {
            app.setUser(profile.getUser());
            titleBar.updateCoin(true);
        }
    }

    /**
     * On success the row is marked done and its listener removed so it stops opening the popup,
     * and both the user and the stored settings email are updated, which makes init pick the done
     * case next time; an invalid profile's errors are shown instead.
     */
    @UiThread
    public void notifyEmailChange(ProfileDTO profile){
        if(profile.isValid()) {
            eMail.changeCoinState();
            eMail.deleteListener();
            app.setUser(profile.getUser());
            app.getSettings().setEmail(profile.getUser().getEmail());
        }else{

            getErrorHandler().failure(SettingsActivity.this, new XErrorContainer(profile.getErrors()));
        }
    }
    //endregion

    //region Exposed helpers
    public void getOpenFacebookForBecomeTester(String group_id) {
        // The argument is appended to the groups URL. The app link is used only when the package
        // is installed, its version code meets the threshold, and it is enabled; otherwise, or
        // when the package is missing, the plain web URL opens. All three paths use
        // BETA_TESTER_RESULT_CODE so onActivityResult can react.
        String groupUrl = "https://www.facebook.com/groups/" + group_id;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getString(R.string.facebook_package_name), 0);
            // Recent Facebook app versions can open the group page inside the app
            if (packageInfo.versionCode >= 3002850 && packageInfo.applicationInfo.enabled) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + groupUrl);
                startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), BETA_TESTER_RESULT_CODE);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(groupUrl)), BETA_TESTER_RESULT_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(groupUrl)), BETA_TESTER_RESULT_CODE);
        }
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Other request codes go to the superclass.
        if (requestCode == REQUEST_PUSH) {

            // Results are empty when the request is interrupted, so the length is checked before
            // reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setPushEnabled(true);
            }
            else {
                // Only a toast is shown; the stored reminder setting is left unchanged.
                Toast.makeText(this, "Permission was not granted!", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * A long press on the chat view opens the chat screen; a normal click is not handled here.
     */
    @LongClick(R.id.chat)
    void openChat() {
        ChatActivity_.intent(this).start();
    }

    /**
     * Compares the app locale string with "hu"; this decides how the beta tester row is bound in
     * init and whether onActivityResult sends the join option.
     */
    public boolean isHungarianUser() {
        return app.getAppLocale().equals("hu");
    }
}
