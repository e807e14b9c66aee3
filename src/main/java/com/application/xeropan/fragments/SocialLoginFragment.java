/*
 * Sets up the three login buttons; each one shows the loading screen and then starts its sign-in
 * flow from the base login class. The flows end in notifyLoggedIn, which either stores the user
 * and moves on or shows an error. On the splash screen the game starts; elsewhere the island is
 * shown through the controller that the host set.
 */
package com.application.xeropan.fragments;

import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.views.BaseLoginButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The sign-in step after the language choice: Facebook, Google or no registration. A login ends
 * like on the start screen: token and user stored, then the game starts from the splash, or the
 * island is shown through the controller on a home screen.
 */
@EFragment(R.layout.fragment_social_login)
public class SocialLoginFragment extends BaseLoginFragment {

    @ViewById
    BaseLoginButtonView facebookLoginButton, googleLoginButton, loginWithoutRegistrationButton;

    @StringRes
    String registrationXcPack;

    @StringRes
    String loginWithoutRegistrationXcPack;

    private GameController controller;

    @AfterViews
    void init() {
        // The loading screen shown here is hidden in notifyLoggedIn, except on the splash path,
        // where the game start takes over.
        facebookLoginButton.bind(BaseLoginButtonView.ButtonType.Facebook, registrationXcPack, getString(R.string.loginWithFacebook), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getXActivity().showXLoading();
                showKeyHash();
                logInWithFacebook();
            }
        });
        googleLoginButton.bind(BaseLoginButtonView.ButtonType.Google, registrationXcPack, getString(R.string.loginWithGoogle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getXActivity().showXLoading();
                startConnect();
            }
        });
        loginWithoutRegistrationButton.bind(BaseLoginButtonView.ButtonType.LoginWithoutRegistration, loginWithoutRegistrationXcPack, getString(R.string.loginWithoutRegText), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getXActivity().showXLoading();
                loginWithoutUser();
            }
        });
    }

    /**
     * Used only when the host is not SplashActivity.
     */
    public void setController(GameController controller) {
        this.controller = controller;
    }

    @Override
    @UiThread
    public void notifyLoggedIn(UserDTO user) {
        // A null user and a user that is not valid both end in the same auth error message.
        if (user != null && user.isValid()) {
            // Token, user and login settings are stored before the game or the island starts, so
            // both see the signed-in user.
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            setLoginSettings(user);
            // The loading screen stays up on this path; startGame moves on from the splash with it
            // still showing.
            if (getXActivity() instanceof SplashActivity) {
                ((SplashActivity) getXActivity()).startGame();
            } else if (controller != null) {
                getXActivity().hideXLoading();
                controller.showIsland();
            }
        } else {
            // The loading screen is hidden before the error is shown, so the buttons can be used
            // again.
            getXActivity().hideXLoading();
            getXActivity().getErrorHandler().failure(getActivity(), getResources().getString(R.string.loginAuthError), null);
        }
    }
}
