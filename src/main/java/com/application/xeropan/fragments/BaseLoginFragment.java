/*
 * Abstract base for login fragments that offers three ways in: Facebook, Google sign-in and a
 * login with no provider. Each one calls webServerService and hands the subclass's notifyLoggedIn
 * a UserDTO on success or null on failure. initBase runs after the views are built and creates the
 * Facebook manager, the popup helpers and the GoogleApiClient, which the later steps use. The
 * Google path runs from requestAccountsPermission or startConnect to startGoogleConnect, then to
 * onActivityResult with RC_SIGN_IN, and on to handleSignInResult, which fetches an OAuth token and
 * logs in. setLoginSettings copies the server's user settings into the app settings.
 */
package com.application.xeropan.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.android.FacebookManager;
import com.application.xeropan.android.FacebookSessionCallback;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.Event;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.GoogleApiManager;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public abstract class BaseLoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the resolution activity started in onConnectionFailed. This class's
     * onActivityResult has no branch for it, so the result is passed to the Facebook manager.
     */
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    private static final int PERMISSION_GET_ACCOUNTS = 2000;
    public static final int AUTH_CODE_REQUEST = 54325;
    /**
     * Marks the Google sign-in result in onActivityResult; every other request code goes to the
     * Facebook manager.
     */
    public static final int RC_SIGN_IN = 123;
    /**
     * Space-separated scope list. handleSignInResult asks for its own "email profile" scope
     * instead of this one.
     */
    public static final String GOOGLEPLUS_SCOPE = "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email";

    @App
    public CodeYardApplication app;

    @Bean
    public WebServerService webServerService;
    @Bean
    TutorialManager tutorialManager;

    @Bean
    GoogleApiManager googleApiManager;

    protected FacebookManager fbManager;
    protected InputPopupHelper inputPopupHelper;
    protected SimplePopupHelper simplePopupHelper;
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Sent unchanged with every login request, for both provider and provider-less login.
     */
    @FragmentArg
    public boolean skipTutorial = false;

    @AfterViews
    void initBase() {
        registerGCM();
        fbManager = new FacebookManager(getActivity());
        inputPopupHelper = new InputPopupHelper();
        simplePopupHelper = new SimplePopupHelper();
        mGoogleApiClient = googleApiManager.getApiClient(getXActivity(), this);
    }

    @Background
    void logInWithFacebook() {
        fbManager.runQuery(new FacebookSessionCallback() {
            @Override
            public void runWithAccessToken(AccessToken accessToken) {
                webServerService.login("facebook", accessToken.getToken(), app.getSettings().getGcmToken(),
                        app.getAndroidId(), getDeviceName(), app.getCurrentLocale(), isTutorialSuccess(), skipTutorial, new Callback<UserDTO>() {
                            @Override
                            public void success(UserDTO userDTO, Response response) {
                                notifyLoggedIn(userDTO);
                            }


                            @Override
                            public void failure(RetrofitError error) {
                                notifyLoggedIn(null);
                            }


                        });
            }
        });
    }


    /**
     * Only a successful sign-in leads to a server login. A failed result ends without calling
     * notifyLoggedIn. An IOException or GoogleAuthException while fetching the token reports null.
     */
    protected void handleSignInResult(final GoogleSignInResult result) {
        if (result.isSuccess()) {
            result.getSignInAccount();
            // GoogleAuthUtil.getToken blocks on the network and must not run on the main thread,
            // where the sign-in result arrives, so the work runs on an AsyncTask executor.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The scope string becomes "oauth2:email profile", which asks for email
                        // and profile access.
                        String accessToken = GoogleAuthUtil.getToken(getContext(), result.getSignInAccount().getAccount(), "oauth2:" + "email profile", new Bundle());
                        webServerService.login("google", accessToken, app.getSettings().getGcmToken(),
                                app.getAndroidId(), getDeviceName(), app.getCurrentLocale(), isTutorialSuccess(), skipTutorial, new Callback<UserDTO>() {
                                    @Override
                                    public void success(UserDTO userDTO, Response response) {
                                        notifyLoggedIn(userDTO);
                                    }


                                    @Override
                                    public void failure(RetrofitError error) {
                                        notifyLoggedIn(null);
                                    }


                                });
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyLoggedIn(null);
                    } catch (GoogleAuthException e) {
                        e.printStackTrace();
                        notifyLoggedIn(null);
                    }
                }
            });
        }
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate under the tag "KeyHash:". If the
     * package or algorithm is not found, it logs nothing and returns.
     */
    protected void showKeyHash() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.application.xeropan", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }


    /**
     * Subclasses get the logged-in user, or null after any failure in the Facebook, Google,
     * connection or provider-less paths.
     */
    @UiThread
    public abstract void notifyLoggedIn(UserDTO userDTO);


    @Background
    public void startConnect() {
            startGoogleConnect();

    }

    public void requestAccountsPermission() {

        // Before Android M the permission is granted at install, so only M and later can need a
        // runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getXActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSION_GET_ACCOUNTS);
        } else {
            Log.d("BaseLoginFragment", "Get accounts permission granted");
            startGoogleConnect();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_GET_ACCOUNTS: {
                // An empty grantResults, as when the request is cancelled, counts as denied. Only
                // the first entry is checked because one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGoogleConnect();

                } else {
                    Log.d("BaseLoginFragment", "Get accounts Permission denied");
                    // On denial the loading indicator is hidden, and notifyLoggedIn is not called.
                    getXActivity().hideXLoading();
                }
                return;
            }
        }
    }

    public void startGoogleConnect() {
        // Starting from the fragment routes the result back to this fragment's onActivityResult
        // under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // If the failure has a resolution, the resolution activity is started; if sending its
        // intent fails, the client reconnects. Any other exception, or no resolution at all,
        // reports a null login.
        if (connectionResult.hasResolution()) {
            try {

                connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            } catch (Exception e) {
                e.printStackTrace();
                notifyLoggedIn(null);
            }
        } else {
            notifyLoggedIn(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            // The Facebook manager is created in initBase, so results that arrive before then
            // cannot be handed on.
            fbManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Avoids repeating the maker in the name. For example, maker "ABC" with model "ABC X1" gives
     * "ABC X1", and model "X1" gives "ABC X1". The startsWith check is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * The host must be an XActivity, or the cast throws ClassCastException; before the fragment is
     * attached it returns null.
     */
    public XActivity getXActivity() {
        return (XActivity) getActivity();
    }

    @UiThread
    public void setLoginSettings(UserDTO user) {
        if (user.getUserSettings() != null) {
            if (user.getUserSettings().contains("survey_complete")) {
                app.getSettings().setSurveyCompleted(user.getUserSettings().getValue("survey_complete"));
            } else {
                app.getSettings().setSurveyCompleted(false);
            }

            if (user.getUserSettings().contains("facebook_liked")) {
                app.getSettings().setUserLikedOnFacebook(user.getUserSettings().getValue("facebook_liked"));
            } else {
                app.getSettings().setUserLikedOnFacebook(false);
            }

            if (user.getUserSettings().contains("rating_complete")) {
                app.getSettings().setRatingCompleted(user.getUserSettings().getValue("rating_complete"));
            } else {
                app.getSettings().setRatingCompleted(false);
            }

            if (user.getUserSettings().contains("join_beta_tester_complete")) {
                app.getSettings().setJoinBetaTesterCompleted(user.getUserSettings().getValue("join_beta_tester_complete"));
            } else {
                app.getSettings().setJoinBetaTesterCompleted(false);
            }

            if (user.getUserSettings().contains("tutorial_expression_completed")) {
                app.getSettings().setExpressionTutorialCompleted(user.getUserSettings().getValue("tutorial_expression_completed"));
            } else {
                app.getSettings().setExpressionTutorialCompleted(false);
            }

            if (user.getUserSettings().contains("tutorial_island_completed")) {
                app.getSettings().setIslandTutorialCompleted(user.getUserSettings().getValue("tutorial_island_completed"));
            } else {
                app.getSettings().setIslandTutorialCompleted(false);
            }

            if (user.getUserSettings().contains("tutorial_level_jump_completed")) {
                app.getSettings().setLevelJumpTutorialCompleted(user.getUserSettings().getValue("tutorial_level_jump_completed"));
            } else {
                app.getSettings().setLevelJumpTutorialCompleted(false);
            }

            if (user.getUserSettings().contains("tutorial_profile_completed")) {
                app.getSettings().setProfileTutorialCompleted(user.getUserSettings().getValue("tutorial_profile_completed"));
            } else {
                app.getSettings().setProfileTutorialCompleted(false);
            }

            if (user.getUserSettings().contains("tutorial_flow_end")) {
                app.getSettings().setTutorialFlowEnd(user.getUserSettings().getValue("tutorial_flow_end"));
            } else {
                app.getSettings().setTutorialFlowEnd(false);
            }

            // Unlike the flags above, a missing key leaves this setting as it was.
            if (user.getUserSettings().contains("too_easy_notification")) {
                app.getSettings().setTooEasyNotification(user.getUserSettings().getValue("too_easy_notification"));
            }

            if (user.getUserSettings().contains("follower_notifications_enabled")) {
                app.getSettings().setFollowerNotificationEnabled(user.getUserSettings().getValue("follower_notifications_enabled"));
            }

            if (user.getUserSettings().contains("practice_reminder")) {
                app.getSettings().setPracticeReminderEnabled(user.getUserSettings().getValue("practice_reminder"));
            }

            // Runs after all flags are written, so the tutorial manager reads the new values.
            tutorialManager.refreshState();
        }
    }

    @Background
    void registerGCM() {
        //check if google play services is properly installed.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            app.getSettings().setNotificationsEnabled(false);
        } else {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getActivity());
                // register makes a blocking network call, which is why this method is @Background.
                // Any exception from it turns notifications off.
                String token = gcm.register(getResources().getString(R.string.googleGcmKey));
                app.getSettings().setGcmToken(token);
                app.getSettings().setNotificationsEnabled(true);
            } catch (Exception e) {
                app.getSettings().setNotificationsEnabled(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the activity's tutorial manager, not the one injected here; only the Facebook and
     * Google logins send this value.
     */
    protected boolean isTutorialSuccess() {
        return (getXActivity()).getTutorialManager().isTutorialSuccessForLogin();
    }

    @Background
    void loginWithoutUser() {
        webServerService.loginWithoutProvider(app.getAndroidId(), app.getSettings().getGcmToken(), getDeviceName(),
                app.getCurrentLocale(), skipTutorial, new Callback<UserDTO>() {
                    @Override
                    public void success(UserDTO userDTO, Response response) {
                        notifyLoggedIn(userDTO);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        notifyLoggedIn(null);
                    }
                });
    }

    @Subscribe
    public void dummySubscriber(Event voidEvent) {

    }
}
