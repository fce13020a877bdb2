package ru.aldevo.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.squareup.picasso.Picasso;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import com.google.firebase.auth.FirebaseAuth;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.skin.SkinManager;
import ru.aldevo.sync.ChildrenUpload;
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
    private final Locale deviceLocale = Locale.getDefault();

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
        if (server.getPort() != 8443) setApiUrl(server.getBaseUrl());
        return server;
    }

    /** Points the app at another server address ("" reads url_api again) and returns the one it had. */
    protected static String setApiUrl(String url) {
        try {
            Field apiUrl = AppHelper.class.getDeclaredField("apiUrl");
            apiUrl.setAccessible(true);
            String before = (String) apiUrl.get(null);
            apiUrl.set(null, url);
            return before;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The privacy and user-data consents, as the first start's two screens give them. */
    protected static void consent() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("is_privacy_accepted", true).putBoolean("is_user_data_collection_accepted", true).commit();
    }

    /** Polls up to 60 s; between polls the main looper runs what is due (tickMs 0), after its clock moves tickMs on (> 0), or rests (< 0). */
    protected static void waitUntil(String what, long tickMs, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
            if (tickMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tickMs));
            else if (tickMs == 0) shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app's database, its tables made as MainActivity makes them at start. */
    protected static SQLiteDatabase db() {
        BabyDatabase helper = new BabyDatabase(app());
        helper.open();
        helper.checkTables();
        return helper.db;
    }

    /** The first column of the query's first row on the app's database; null when there is no row. */
    protected static String query(String sql, String... args) {
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        try (Cursor c = db.db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** A main child (sex 1 boy, 0 girl) as ChildrenActivity stores it, under the account if any, uploaded if asked; its local id. */
    protected static String addChild(String account, String birthday, int sex, boolean upload) {
        if (account != null) AppHelper.saveAccount(app(), account);
        SQLiteDatabase db = db();
        ContentValues cv = new ContentValues();
        cv.put("birthday", birthday);
        cv.put("name", "Kid");
        cv.put("sex", sex);
        cv.put("is_main", 1);
        long id = db.insert("children", null, cv);
        db.close();
        if (upload) {
            server();
            new ChildrenUpload().sync(app());
        }
        return Long.toString(id);
    }

    /** The account's one row of a table on the stand-in server; null when there are none or several. */
    protected static Map<String, Object> serverRow(String table, String account) {
        List<Map<String, Object>> rows = server().getRows(table, account);
        return rows.size() == 1 ? rows.get(0) : null;
    }

    /** Clicks a button of the latest AlertDialog, then runs what that posts on the main looper. */
    protected static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        // a language chosen in the app is the JVM's default locale; the next test starts with the device's
        Locale.setDefault(deviceLocale);
    }
}
