package com.application.xeropan.presentation;

import android.app.Activity;

import com.application.xeropan.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the full-screen ad that may come after a lesson's evaluation.
 */
public class AdManager {

    private InterstitialAd interstitialAd;

    public AdManager(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitialAdUnitId));
    }

    /**
     * The listener hears the load (onAdLoaded / onAdFailedToLoad) and, once shown, the close.
     */
    public void requestNewAdWithListener(AdListener adListener) {
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
