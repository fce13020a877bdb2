// Stand-in for the AdMob InterstitialAd (obfuscated name h_2): a(String) = setAdUnitId,
// a(AdRequest) = loadAd, b() = isLoaded, c() = show. No ad is ever loaded, so none is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class h_2 {
    private String adUnitId;

    public h_2(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + ": no ad loaded");
    }

    public boolean b() {
        return false;
    }

    public void c() {
        Log.i("Ads", "interstitial " + adUnitId + ": not loaded, nothing shown");
    }
}
