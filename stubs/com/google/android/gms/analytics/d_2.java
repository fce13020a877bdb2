// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name d_2): a(Context) = getInstance,
// a(int) = newTracker(xml config); the trackers write to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class d_2 {
    private static d_2 instance;

    private final Context context;

    private d_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2(context);
        }
        return instance;
    }

    public i_2 a(int configResId) {
        return new i_2(context.getResources().getResourceEntryName(configResId));
    }
}
