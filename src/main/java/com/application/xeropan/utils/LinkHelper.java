/*
 * Opens outside destinations from the current screen: the Facebook page, the Play Store listing,
 * the Twitter profile and a survey page shown in the app's own web view. The constructor's context
 * is kept twice, once plain and once cast to Activity. Every method starts an activity from it.
 * Most also play a right-to-left slide transition. The methods share no state beyond that context
 * and do not depend on each other or on call order.
 */
package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class LinkHelper {

    Context context;
    Activity activity;

    @Bean
    WebServerService webServerService;

    @App
    CodeYardApplication app;


    /**
     * The context must be an Activity, because the cast here throws for anything else. The methods
     * also start activities for results and override transitions through it.
     */
    public LinkHelper(Context context) {
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * If the Facebook app is not installed, the NameNotFoundException branch opens the plain page
     * address instead. In every branch, resultCode comes back to the calling activity's
     * onActivityResult.
     */
    public void openFacebookForLike(int resultCode) {
        String facebookAddress = context.getString(R.string.facebook_url);
        String facebookId = context.getString(R.string.facebook_page_id);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getString(R.string.facebook_package_name), 0);
            if (pi.versionCode >= 3002850) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookAddress);
                ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), resultCode);
            } else {
                ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookId)), resultCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookAddress)), resultCode);
        }
    }

    /**
     * The Play Store link is built from this app's own package name. It is started without a
     * result, so nothing reports back when the user leaves the store.
     */
    public void rateUs() {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }

    /**
     * This does the same as rateUs, but it starts the intent for a result with the settings
     * screen's code, so that screen hears when the user returns.
     */
    public void rateUsForSettings() {
        ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())), SettingsActivity.RATE_US_RESULT_CODE);
        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);

    }


    public void twitterFollow(int resultCode) {
        String address = context.getString(R.string.twitter_page);
        try {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=" + address)), resultCode);
        } catch (Exception e) {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + address)), resultCode);
        }

    }
    /**
     * The survey option is recorded as complete before the web view opens. It stays set even if
     * the user backs out straight away. The context must also be an XActivity for this cast.
     */
    public void openSurvey(int surveyResultCode) {
        ((XActivity)context).setOption("survey_complete", 1);
        SimpleWebViewActivity_.intent(context).title(context.getResources().getString(R.string.survey)).url(context.getResources().getString(R.string.googleFormsSurveyUrl)).startForResult(surveyResultCode);
        activity.overridePendingTransition(R.anim.activity_right_to_left_in, R.anim.activity_right_to_left_out);
    }
}
