// Stand-in for AdMob's MobileAds (obfuscated name i_2): a(Context, String) = initialize(context, appId),
// which only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class i_2 {
    public static void a(Context context, String applicationId) {
        Log.i("Ads", "initialized for " + applicationId);
    }
}
