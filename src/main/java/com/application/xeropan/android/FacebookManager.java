package com.application.xeropan.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.a_2;
import com.facebook.d.i;
import com.facebook.d.k;
import com.facebook.e_2;
import com.facebook.f;

import java.util.Arrays;
import java.util.List;

/**
 * The hosting activity must forward onActivityResult here, or login results never arrive.
 */
public class FacebookManager {
	private  List<String> permissions = Arrays.asList("public_profile, email, user_birthday");
	private e_2 callbackManager;
	private Activity activity;

	public FacebookManager(Activity activity){
		this.activity = activity;
		callbackManager = e_2.a_2.a();
		// Passing null clears any current token.
		a_2.a(null);
	}

	public FacebookManager(Activity activity, a_2 accessToken){
		this.activity = activity;
		callbackManager = e_2.a_2.a();
		a_2.a(accessToken);
	}

	public void runQuery(final FacebookSessionCallback callback){

		// A current token whose j() is false is reused without logging in.
		if(a_2.a() != null && !a_2.a().j()){
			callback.runWithAccessToken(a_2.a());
		}else {
			// The callback is registered before the login starts so the result reaches it.
			i.a().a(callbackManager, new f<k>() {
				@Override
				public void onSuccess(k loginResult) {
					// The token is made current before the callback runs, so later queries can
					// reuse it.
					a_2.a(loginResult.a());
					callback.runWithAccessToken(loginResult.a());
				}

				@Override
				public void onCancel() {
					// On cancel or error the callback is never called.
					Log.d("FACEBOOK_LOGIN", "canceled");
				}

				@Override
				public void onError(FacebookException e) {
					Log.d("FACEBOOK_LOGIN", e.getMessage());
				}
			});

			i.a().a(activity, permissions);
		}

	}

	public void me(final com.facebook.i.c_2 callback){
		runQuery(new FacebookSessionCallback() {
			@Override
			public void runWithAccessToken(a_2 accessToken) {
				// The request runs only once a token is available.
				com.facebook.i.a(accessToken, callback).j();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		callbackManager.a(requestCode, resultCode, data);
	}
}
