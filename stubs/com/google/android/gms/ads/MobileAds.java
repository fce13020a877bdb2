// Stand-in for AdMob's MobileAds: initialize(context, appId), which only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("Ads", "initialized for " + applicationId);
    }
}
