package ru.aldevo.testing;

import android.app.Application;
import android.provider.Settings;
import com.squareup.picasso.Picasso;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.google.firebase.auth.FirebaseAuth;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.skin.SkinManager;
import ru.aldevo.util.AppHelper;
import server.AppServer;

/**
 * Base of the app's tests: Robolectric with the app's own MyApp, the stand-in server on the port
 * that url_api names, and the per-process singletons that Robolectric's fresh application per
 * test would otherwise trip over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static AppServer server;

    /**
     * The stand-in server that url_api points at (port 8443), started once for the JVM. Another
     * port (-Dserver.port, for test runs side by side) is handed to the app in place of url_api.
     */
    protected static synchronized AppServer server() {
        if (server == null) {
            try {
                server = AppServer.start(Integer.getInteger("server.port", 8443), Files.createTempDirectory("server-data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (server.getPort() != 8443) {
            try {
                Field apiUrl = AppHelper.class.getDeclaredField("apiUrl");
                apiUrl.setAccessible(true);
                apiUrl.set(null, server.getBaseUrl());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void androidId() throws Exception {
        // a device always has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        for (String name : new String[] {"androidId", "accountCache"}) {
            Field cached = AppHelper.class.getDeclaredField(name);
            cached.setAccessible(true);
            cached.set(null, "");
        }
    }

    @Before
    public void picasso() {
        // Picasso's content provider, which sets its context on a device, doesn't start here.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app()).build());
        } catch (IllegalStateException alreadySet) {
            // one instance serves the whole JVM
        }
    }

    @After
    public void releaseStopwatch() throws Exception {
        // MyApp.onCreate initialises the stopwatch once per process; each test is a new process here.
        Field field = StopwatchManager.class.getDeclaredField("appContext");
        field.setAccessible(true);
        field.set(StopwatchManager.getInstance(), null);
        // the user's flags live in static fields; each test starts as a new, unpaid user
        AppHelper.isPayed = AppHelper.isAdmin = AppHelper.isModerator = AppHelper.isBanned = false;
        AppHelper.showDataBeforeYear = false;
        // nobody stays signed in, and no screen of an earlier test stays a skin listener
        FirebaseAuth.getInstance().signOut();
        Field skin = SkinManager.class.getDeclaredField("instance");
        skin.setAccessible(true);
        skin.set(null, null);
    }
}
