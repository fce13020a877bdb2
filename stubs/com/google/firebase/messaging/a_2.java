// Stand-in for FirebaseMessaging (obfuscated name a_2): a() = getInstance(), a(boolean) =
// setAutoInitEnabled, kept in the app's SharedPreferences; no messages arrive.
package com.google.firebase.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class a_2 {
    private static final a_2 instance = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return instance;
    }

    public void a(boolean enable) {
        FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init", enable).apply();
        Log.i("FirebaseMessaging", "auto-init " + (enable ? "enabled" : "disabled"));
    }
}
