// Stand-in for Google Analytics' Tracker (obfuscated name i_2): the tracker made from a config; it
// reports to the log.
package com.google.android.gms.analytics;

import android.util.Log;

public class i_2 {
    i_2(String configName) {
        Log.i("Analytics", "tracker created from " + configName);
    }
}
