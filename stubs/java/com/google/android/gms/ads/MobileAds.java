/* Stand-in for AdMob's MobileAds (an ad service that is not rebuilt here). */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
