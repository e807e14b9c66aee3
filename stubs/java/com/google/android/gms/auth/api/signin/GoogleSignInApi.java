/* Stand-in for Google sign-in's GoogleSignInApi (Google sign-in is not rebuilt here). The sign-in
 * intent names the account to sign in with (EXTRA_ACCOUNT_NAME: the device's first Google account,
 * or a stand-in address); the caller starts it for a result, and whoever answers it hands the same
 * intent back. A result without an account name is a cancelled sign-in. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_NAME = "authAccount";

    public Intent getSignInIntent(GoogleApiClient client) {
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        String name = accounts.length > 0 ? accounts[0].name : "learner@example.com";
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_ACCOUNT_NAME, name);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data != null ? data.getStringExtra(EXTRA_ACCOUNT_NAME) : null;
        return new GoogleSignInResult(name != null ? new GoogleSignInAccount(name) : null);
    }
}
