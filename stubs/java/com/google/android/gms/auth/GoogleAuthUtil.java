/* Stand-in for Google Play services' GoogleAuthUtil (Google sign-in is not rebuilt here): the
 * OAuth token of an account is a stable token that names that account, so the app's server finds
 * the same user again. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope, Bundle extras) throws IOException, GoogleAuthException {
        if (account == null || account.name == null) {
            throw new GoogleAuthException("no account");
        }
        return "google-token-" + account.name;
    }
}
