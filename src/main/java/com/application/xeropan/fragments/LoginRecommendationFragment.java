/*
 * Shows a prompt that offers Facebook or Google login. It adjusts its texts for A/B test users and
 * sends each choice to the login flow it inherits from its base class. Each button press records
 * an analytics event, shows a loading indicator and starts the matching login. The result comes
 * back through notifyLoggedIn: it stores the user and token, updates coins through the controller
 * set from outside, and moves the host activity on according to its type. onActivityResult passes
 * activity results on to Google sign-in, Google API connection or Facebook handling.
 */
package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.presentation.LoginRecommendationController;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.BaseLoginButtonView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_login_recommendation)
public class LoginRecommendationFragment extends BaseLoginFragment {

    /**
     * Text about the reward pack, shown on both buttons. Its default is set from resources before
     * the views exist; init replaces it for test users.
     */
    @StringRes
    String loginRecommendationXcPack;

    @ViewById
    BaseLoginButtonView facebookLogin, googleLogin;

    @ViewById
    LinearLayout close;

    @ViewById
    AutofitTextView loginHeaderText;

    @Bean
    AnalyticsManager analyticsManager;

    /**
     * Set from outside through setLoginRecommendationController and null until then. Both a
     * successful login and the close button use it.
     */
    private LoginRecommendationController controller;

    @AfterViews
    void init() {
        // Each link of the chain is checked, so a missing user or missing test info keeps the
        // defaults. Only test users get the B-version pack text and header, and because this runs
        // after the default is set, the override is what the buttons show.
        if (app.getUser() != null && app.getUser().getTutorialAbInfo() != null && app.getUser().getTutorialAbInfo().isTestUser()) {
            loginRecommendationXcPack = getResources().getString(R.string.loginRecommendationXcPackBVersion);
            loginHeaderText.setText(getResources().getString(R.string.LoginRecommendationFragment_text_b_version));
        }

        // Both buttons receive the same pack text. Their listeners lead to facebookLogin and
        // googleLogin below.
        facebookLogin.bindButtonOnLoginRecommendation(BaseLoginButtonView.ButtonType.Facebook, loginRecommendationXcPack, getResources().getString(R.string.LoginRecommendationFragment_facebook_button_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLogin();
            }
        });
        googleLogin.bindButtonOnLoginRecommendation(BaseLoginButtonView.ButtonType.Google, loginRecommendationXcPack, getResources().getString(R.string.LoginRecommendationFragment_google_button_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });
    }

    @Override
    public void notifyLoggedIn(UserDTO user) {
        // A null or invalid user takes the failure branch. onActivityResult uses
        // notifyLoggedIn(null) on purpose to report a failed login this way.
        if (user != null && user.isValid()) {
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            // On this path the controller is used without a null check, so it must be set before a
            // valid login is reported.
            controller.updateCoin(user.getVirtualCash());
            setLoginSettings(user);
            // The next step depends on the host activity. If none of the three types matches, the
            // user is saved but the screen does not change.
            if (getXActivity() instanceof SplashActivity) {
                ((SplashActivity) getActivity()).startGame();
            } else if (getXActivity() instanceof GameActivity) {
                ((GameActivity) getXActivity()).getHud().showOrHideLoginRecommendation();
            } else if (getXActivity() instanceof IslandFallbackActivity) {
                ((IslandFallbackActivity) getXActivity()).showIslandFragment();
            }
        } else {
            // On failure the loading indicator is hidden before the auth error appears.
            getXActivity().hideXLoading();
            getXActivity().getErrorHandler().failure(getActivity(), getResources().getString(R.string.loginAuthError), null);
        }
    }

    /**
     * Order matters: the event is tracked and the loader shown before the login flow starts,
     * because that flow runs asynchronously.
     */
    public void facebookLogin() {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LOGIN_RECOMMENDATION_FACEBOOK);
        Log.d("FACEBOOK LOGIN", "clicked");
        getXActivity().showXLoading();
        showKeyHash();
        logInWithFacebook();
    }

    public void googleLogin() {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LOGIN_RECOMMENDATION_GOOGLE);
        Log.d("GOOGLE LOGIN", "clicked");
        getXActivity().showXLoading();
        startConnect();
    }

    @Click(R.id.close)
    public void closeLoginRecommendation(){
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LOGIN_RECOMMENDATION_CLOSE);
        if(controller != null){
            controller.closeLoginRecommendation();
        }
    }

    public void setLoginRecommendationController(LoginRecommendationController controller){
        this.controller = controller;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("LoginRecommendation", requestCode + " < " + resultCode);
        // Results for INFO_CLICK are ignored completely, and the loading state is left as it is.
        if (requestCode != GameActivity.INFO_CLICK) {
            getXActivity().showXLoading();
            // Request 9000 with RESULT_OK connects only when the client is neither connecting nor
            // connected. Otherwise, or on IllegalStateException, it reports a failed login.
            if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
                try {
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    } else {
                        notifyLoggedIn(null);
                    }
                } catch (IllegalStateException ex) {
                    notifyLoggedIn(null);
                    ex.printStackTrace();
                }
            } else if (requestCode == RC_SIGN_IN) {
                // The result intent is parsed by the Google Sign-In API, and the parsed result
                // goes to handleSignInResult.
                handleSignInResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(intent));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                getXActivity().getErrorHandler().failure(getXActivity(), getString(R.string.loginAuthError), null);
                if (getXActivity() != null) {
                    RunTask.statTask(200, new RunTask.TimerCallback() {
                        @Override
                        public void complete() {
                            getXActivity().hideXLoading();
                        }
                    });
                }
            } else {
                // Every remaining result is passed to fbManager.
                fbManager.onActivityResult(requestCode, resultCode, intent);
            }
            // Runs after whichever branch was taken, so the loader shown at the start of this
            // method is hidden before it returns.
            getXActivity().hideXLoading();
        }
    }

    /**
     * All three controls are switched together. Close is a plain LinearLayout, so it uses
     * setEnabled.
     */
    public void disableButtons(){
        facebookLogin.disable();
        googleLogin.disable();
        close.setEnabled(false);
    }

    public void enableButtons(){
        facebookLogin.enable();
        googleLogin.enable();
        close.setEnabled(true);
    }
}
