/*
 * Start screen that decides where the user goes. onStart opens a Branch session once, reading
 * openKey and lessonId from the referral parameters. Each onResume then shows the login fragment
 * when no access token is stored, or downloads the profile. startGame sends unregistered users
 * past the first level-list tutorial state to social login. Everyone else goes to the fallback or
 * full game activity, carrying openKey, lessonId and the push notification id. gameStarted guards
 * against launching twice. startFragment is shared by the login methods, startGame and
 * onActivityResult.
 */
package com.application.xeropan;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.NewStartFragment;
import com.application.xeropan.fragments.NewStartFragment_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.game.IslandFallbackActivity_;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.BadgeUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends XActivity {


    @ViewById
    RelativeLayout loginFragment;

    /**
     * Codes that openKey may hold. They are plain static ints, not constants, so any code can
     * reassign them.
     */
    public static int OPEN_APP_KEY = 1;
    public static int OPEN_SHOP_KEY = 2;
    public static int OPEN_INVITE_KEY = 3;
    public static int OPEN_LESSON_KEY = 4;
    public static int OPEN_PROFILE_KEY = 5;
    public static int OPEN_EXPRESSION_LEARNER_KEY = 6;
    public static int OPEN_FREE_SHOP_ITEMS_KEY = 7;
    public static int OPEN_START_PRACTICE_KEY = 8;

    /**
     * Zero means no value came from the referral session; both are passed unchanged to the game
     * activity.
     */
    private int openKey = 0;
    private int lessonId = 0;
    /**
     * Set just before launching the game and reset when the activity is not visible, so a later
     * resume can try again.
     */
    private boolean gameStarted = false;
    /**
     * Set only by init; once true, onStart no longer opens a Branch session.
     */
    private boolean initialized = false;
    private NewStartFragment startFragment;

    void init() {
        // Clears both the stored badge count and the launcher badge.
        app.getSettings().clearNotificationBadgeCount();
        BadgeUtils.clearBadge(this);
        Log.d("PUSH_MESSAGE_STARTED", "" + getNotificationIdFromPush());
        initialized = true;
        AnalyticsManager_.getInstance_(this).trackScreen(AnalyticsManager.Screen.APP_START);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CodeYardApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CodeYardApplication.activityResumed();
        // Runs on every resume, so returning to this screen with a token downloads the profile
        // again.
        if (app.getAccessToken() != null) {
            showXLoading();
            downloadUser();
        } else {
            showLogin();
        }
    }

    @Background
    public void downloadUser() {
        webServerService.getProfile(new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                // On an invalid profile the token is cleared, so after the error the next resume
                // shows login instead of retrying the download.
                if (profileDTO.isValid()) {
                    app.setAccessToken(profileDTO.getUser().getAccessToken());
                    app.setUser(profileDTO.getUser());
                    startGame();
                } else {
                    app.setAccessToken(null);
                    getErrorHandler().failure(SplashActivity.this, new XErrorContainer(profileDTO.getErrors()).getErrorsMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            init();
                            showLogin();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The error dialog offers a retry that calls downloadUser again, and an exit that
                // ends the process with System.exit(0).
                hideXLoading();
                getErrorHandler().failure(SplashActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadUser();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.exit(0);
                    }
                });
            }
        });
    }

    @UiThread
    public void showLogin() {
        // The fragment is created and added only once; later calls just hide the overlay.
        if (startFragment == null) {
            startFragment = NewStartFragment_.builder().stateParam(NewStartFragment.State.START).build();
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
            fragmentManager.replace(R.id.loginFragment, startFragment);
            fragmentManager.commitAllowingStateLoss();
            hideXLoading();
        } else {
            hideXLoading();
        }
    }

    @UiThread
    public void showSocialLogin() {
        // When a fragment already exists, it is not switched to SOCIAL_LOGIN state; only the
        // overlay is hidden. A newly created fragment leaves the overlay as it is.
        if (startFragment == null) {
            startFragment = NewStartFragment_.builder().stateParam(NewStartFragment.State.SOCIAL_LOGIN).build();
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
            fragmentManager.replace(R.id.loginFragment, startFragment);
            fragmentManager.commitAllowingStateLoss();
        } else {
            hideXLoading();
        }
    }

    @UiThread
    public void startGame() {
        Log.d("SplashActivity", "startGame");
        if(!gameStarted) {
            trackAppOpen();
            if (app.getUser().getLanguageCode() != null) {
                app.changeLocale(app.getUser().getLanguageCode());
            }
            // The check compares enum declaration order. Any tutorial state declared after
            // LEVEL_LIST_1, combined with status "not_registered", leads to social login.
            // gameStarted then stays false.
            if (tutorialManager.getCurrentState().ordinal() > TutorialManager.State.LEVEL_LIST_1.ordinal() && app.getUser().getRegistrationStatus().equals("not_registered")) {
                showSocialLogin();
            } else {
                if (app.getUser().isRegistered() && app.getUser().isTutorialSuccess()) {
                    app.getSettings().setAdShowing(true);
                }
                gameStarted = true;
                // Visibility comes from the static flags updated in onPause and onResume. If the
                // screen is hidden, gameStarted is reset, so the next resume repeats downloadUser
                // and startGame.
                if (CodeYardApplication.isActivityVisible()) {
                    if (app.isLowEndDevice()) {
                        // NEW_TASK together with CLEAR_TASK starts a fresh task, so this screen is
                        // not left behind the game on the back stack.
                        IslandFallbackActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).openKey(openKey).lessonId(lessonId).notificationIdFromPush(notificationIdFromPush).start();
                    } else {
                        GameActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).openKey(openKey).lessonId(lessonId).notificationIdFromPush(notificationIdFromPush).start();
                    }
                } else {
                    gameStarted = false;
                }
                // The login fragment is removed whether or not the game was launched, and the
                // reference is cleared so showLogin would create a new one.
                if (startFragment != null) {
                    FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                    fragmentManager.remove(startFragment);
                    fragmentManager.commitAllowingStateLoss();
                    startFragment.clear();
                    startFragment = null;
                }
            }
        }
    }

    @Background
    void trackAppOpen() {
        // Falls back to 1 as the amount when the app or the user is not available.
        userActionManager.sendUserAction(UserActionType.USER_ACTION_APP_OPEN, app != null && app.getUser() != null ? app.getUser().getVirtualCash() : 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!initialized) {
            // The intent's data uri is passed so the session can resolve the link that opened the
            // app.
            Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        // Returns before init, so initialized stays false and the next onStart
                        // opens a session again.
                        if (openKey != 0) {
                            return;
                        }
                        try {
                            // The values are read as strings and parsed. A missing key throws
                            // JSONException and resets the field to 0, for example when a link
                            // carries no lessonId.
                            openKey = Integer.valueOf((String) referringParams.get("openKey"));
                        } catch (JSONException e) {
                            openKey = 0;
                        }
                        try {
                            lessonId = Integer.valueOf((String) referringParams.get("lessonId"));
                        } catch (JSONException e) {
                            lessonId = 0;
                        }
                    }
                    // Runs even when Branch reports an error; openKey and lessonId then keep their
                    // previous values.
                    init();
                }
            }, getIntent().getData(), this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // so that getIntent() returns the newest intent
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by hand to the login fragment, which handles its own request
        // codes.
        if (startFragment != null) {
            startFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
