package com.application.xeropan.net;

import android.content.Context;
import android.view.View;

import retrofit.RetrofitError;

/**
 * Shows a failed server call to the user. The callbacks, when given, are offered as retry.
 */
public interface ErrorCallback {

    void failure(Context context, XErrorContainer errorContainer);

    void failure(Context context, RetrofitError error, View.OnClickListener callback);

    void failure(Context context, RetrofitError error, View.OnClickListener callback1, View.OnClickListener callback2);

    void failure(Context context, String errorMessage, View.OnClickListener callback1, View.OnClickListener callback2);

    void failure(Context context, String errorMessage, View.OnClickListener callback);
}
