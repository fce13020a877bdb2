// Stand-in for Google Analytics' Tracker: the tracker made from a config; it
// reports to the log.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {
    Tracker(String configName) {
        Log.i("Analytics", "tracker created from " + configName);
    }
}
