package com.application.xeropan.utils;

import com.application.xeropan.core.XActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import org.androidannotations.annotations.EBean;

/**
 * Builds the Google API client used for Google sign-in.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GoogleApiManager {

    /**
     * A client for Google sign-in (asking for the e-mail too), not yet connected; the caller
     * connects it.
     */
    public GoogleApiClient getApiClient(XActivity activity, GoogleApiClient.OnConnectionFailedListener listener) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        return new GoogleApiClient.Builder(activity)
                .addOnConnectionFailedListener(listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }
}
