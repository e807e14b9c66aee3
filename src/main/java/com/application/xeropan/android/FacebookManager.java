/*
 * Wraps Facebook login so a caller can run code with an access token: runQuery reuses the current
 * token if it has not expired, and otherwise registers a login callback and starts a
 * read-permission login from the held activity. The login result reaches that callback only if the
 * activity forwards its onActivityResult here, where it is passed to the CallbackManager. me
 * builds on runQuery to fetch the current user's profile asynchronously.
 */
package com.application.xeropan.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class FacebookManager {
	/**
	 * Read permissions requested on each login.
	 */
	private  List<String> permissions = Arrays.asList("public_profile", "email", "user_birthday");
	private CallbackManager callbackManager;
	private Activity activity;

	public FacebookManager(Activity activity){
		this.activity = activity;
		callbackManager = CallbackManager.Factory.create();
		// Clears any current token, so runQuery on this instance goes through login unless a token
		// is set elsewhere first.
		AccessToken.setCurrentAccessToken(null);
	}

	public FacebookManager(Activity activity, AccessToken accessToken){
		this.activity = activity;
		callbackManager = CallbackManager.Factory.create();
		AccessToken.setCurrentAccessToken(accessToken);
	}

	public void runQuery(final FacebookSessionCallback callback){

		// A current token that has not expired is reused without logging in.
		if(AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()){
			callback.runWithAccessToken(AccessToken.getCurrentAccessToken());
		}else {
			// A callback is registered on the shared LoginManager on every login attempt; cancel
			// and error are only logged, so the caller's callback is never invoked in those cases.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
					callback.runWithAccessToken(loginResult.getAccessToken());
				}

				@Override
				public void onCancel() {
					Log.d("FACEBOOK_LOGIN", "canceled");
				}

				@Override
				public void onError(FacebookException e) {
					Log.d("FACEBOOK_LOGIN", e.getMessage());
				}
			});

			LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
		}

	}

	public void me(final com.facebook.GraphRequest.GraphJSONObjectCallback callback){
		runQuery(new FacebookSessionCallback() {
			@Override
			public void runWithAccessToken(AccessToken accessToken) {
				com.facebook.GraphRequest.newMeRequest(accessToken, callback).executeAsync();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
