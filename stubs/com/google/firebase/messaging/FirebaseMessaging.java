// Stand-in for FirebaseMessaging: getInstance() and setAutoInitEnabled, kept in the app's
// SharedPreferences; no messages arrive.
package com.google.firebase.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        // Only stored and logged; the library also starts token registration when enabled.
        FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init", enable).apply();
        Log.i("FirebaseMessaging", "auto-init " + (enable ? "enabled" : "disabled"));
    }
}
