// Stand-in for the Firebase app object: gives the application context that the auth, instance-id and
// messaging stand-ins keep their per-install data in. Like the library's own start-up provider, it
// finds the running application by itself (and follows it when a new one is made, as in tests).
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Application application) {
        this.applicationContext = application;
    }

    public static synchronized FirebaseApp getInstance() {
        Application application = currentApplication();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Application currentApplication() {
        Application application = null;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // left null: reported below
        }
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return application;
    }
}
