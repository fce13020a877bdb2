// Stand-in for FirebaseMessaging (obfuscated name a_2): a() = getInstance(), a(boolean) =
// setAutoInitEnabled, kept in the app's SharedPreferences; no messages arrive.
package com.google.firebase.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class a_2 {
    private static a_2 instance;

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void a(boolean enable) {
        context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init", enable).apply();
        Log.i("FirebaseMessaging", "auto-init " + (enable ? "enabled" : "disabled"));
    }
}
