package com.application.xeropan;

import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.views.BaseLoginButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/**
 * Explains why logging in is worth it and offers the Facebook and Google logins. It is started for
 * a result; the chosen login comes back as FACEBOOK_LOGIN_RESULT or GOOGLE_LOGIN_RESULT and the
 * caller starts that login.
 */
@EActivity(R.layout.activity_new_login_describe)
public class NewLoginDescribeActivity extends LoginDescribeActivity {

    public static final int FACEBOOK_LOGIN_RESULT = 441122;
    public static final int GOOGLE_LOGIN_RESULT = 441123;

    /**
     * The coins the login buttons offer.
     */
    @Extra
    int xcValue;

    /**
     * Height of the caller's login buttons, so the buttons here look the same. 0 keeps the
     * layout's height.
     */
    @Extra
    int containerHeight;

    @ViewById
    LinearLayout root;

    @ViewById
    BaseLoginButtonView facebookLoginButton, googleLoginButton;

    @FragmentById
    TitleBar titleBar;

    @AfterViews
    void init() {
        titleBar.init(this, getString(R.string.NewLoginDescribeActivity_title));
        titleBar.setUpAndDownTransition(true);

        facebookLoginButton.bind(BaseLoginButtonView.ButtonType.Facebook, String.valueOf(xcValue), getString(R.string.loginWithFacebook), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLogin(FACEBOOK_LOGIN_RESULT);
            }
        });
        googleLoginButton.bind(BaseLoginButtonView.ButtonType.Google, String.valueOf(xcValue), getString(R.string.loginWithGoogle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLogin(GOOGLE_LOGIN_RESULT);
            }
        });

        if (containerHeight > 0) {
            facebookLoginButton.getLayoutParams().height = containerHeight;
            googleLoginButton.getLayoutParams().height = containerHeight;
            facebookLoginButton.requestLayout();
            googleLoginButton.requestLayout();
        }
    }

    private void finishWithLogin(int resultCode) {
        setResult(resultCode);
        finish();
        overridePendingTransition(0, R.anim.shop_out_exit);
    }
}
