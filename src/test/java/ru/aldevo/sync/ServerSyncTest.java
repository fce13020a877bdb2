/*
 * Runs the app's sync against AppTest's test server. It checks what a first start downloads, that
 * diary rows written on one install reach another install of the same account, and that an account
 * switch uploads pending rows before it reloads. It also checks how paid status and roles come
 * from the server, and that sync ends cleanly when the server is down, answers with something that
 * is not JSON, or never replies. Most tests set consent and an account with install, build
 * MainActivity and pump the main looper with runUntil until the is_first_loading preference turns
 * false, which the tests take as the end of a full sync. Rows are read back from BabyDatabase with
 * raw SQL and compared with server().getRows. The @After hook resets the API URL, so a test that
 * points it at a dead port does not affect the next test.
 */
package ru.aldevo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatTopicsActivity;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

/**
 * Uses AppTest's server() for the test server and setApiUrl to send the app's requests elsewhere;
 * every test shares the default preferences file and the bldb database.
 */
public class ServerSyncTest extends AppTest {

    private static SharedPreferences prefs() {
        // The sync code writes keys such as is_first_loading and is_payed to this default file,
        // and the tests read them here.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Consent given, and the account signed in and stored as FirebaseSignInActivity stores it. */
    private static void install(String account) {
        // The two consent flags are always stored; with a null account the install is consented
        // but signed out, which the account-switch test needs.
        prefs().edit().putBoolean("is_privacy_accepted", true).putBoolean("is_user_data_collection_accepted", true).commit();
        if (account != null) {
            // The returned Task is not awaited; the account is built into a credential id with a
            // google: prefix.
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google:" + account, null));
            // Stored under the same R.string.account key the sign-in screen writes, so the sync
            // code finds the account there.
            prefs().edit().putString(app().getString(R.string.account), account).commit();
        }
    }

    /** Runs the main looper one task at a time (calling each after every task) until the condition holds. */
    private static void runUntil(String what, BooleanSupplier condition, Runnable each) throws InterruptedException {
        // The condition is checked before each round, and up to 1200 rounds with a 50 ms sleep
        // give about a minute; the sleep lets background threads such as network calls post their
        // results back to the main looper.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            // Tasks run one at a time rather than through idle(), so the callback can sample state
            // such as a progress dialog's message between tasks and catch values that later tasks
            // overwrite.
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                each.run();
            }
            Thread.sleep(50);
        }
        // Checked again after the loop so that a timeout fails with the given message.
        assertTrue(what, condition.getAsBoolean());
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        runUntil(what, condition, () -> { });
    }

    private static BooleanSupplier fullSyncDone() {
        // The default is true, so a missing key counts as not done yet.
        return () -> !prefs().getBoolean("is_first_loading", true);
    }

    private static List<String> rows(String sql) {
        // Opens its own BabyDatabase on each call and closes it afterwards, so every read sees
        // what the sync has written by then.
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        List<String> res = new ArrayList<>();
        Cursor c = db.db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // Columns are joined with |, and a SQL null comes out as the text null through
            // StringBuilder.append; a row ('A', NULL) gives A|null.
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
            res.add(row.toString());
        }
        c.close();
        db.close();
        return res;
    }

    private static int count(String table) {
        // count(*) always yields exactly one row, so its first entry is the number.
        return Integer.parseInt(rows("select count(*) from " + table).get(0));
    }

    /** Each shared content table holds as many rows here as on the server. */
    private static void assertAsOnServer(String... tables) {
        // Calls getRows with no account to get the server's whole table; the table name doubles as
        // the assertion message.
        for (String t : tables) assertEquals(t, server().getRows(t, null).size(), count(t));
    }

    private static void exec(String... sql) {
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        // checkTables runs before the statements; exec() with no statements is used just for this
        // open-and-check step.
        db.checkTables();
        for (String s : sql) db.db.execSQL(s);
        db.close();
    }

    private static String message(Dialog d) {
        // Expects a ProgressDialog, because the shadow of any other dialog is not a
        // ShadowProgressDialog.
        CharSequence m = ((ShadowProgressDialog) Shadow.extract(d)).getMessage();
        return m == null ? null : m.toString();
    }

    /** The last dialog shown with this title. */
    private static Dialog shown(String title) {
        Dialog res = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            CharSequence t = shadowOf(d).getTitle();
            // Later matches overwrite earlier ones, so a title shown several times yields its
            // newest dialog; no match gives null.
            if (t != null && t.toString().equals(title)) res = d;
        }
        return res;
    }

    @After
    public void serverUrlBack() throws Exception {
        // Resets the API URL that some tests point at a closed port or a non-JSON page, then calls
        // server() again before the next test.
        setApiUrl("");
        server();
    }

    @Test
    public void firstStartLoadsPostsRegistersTheDeviceAndLoadsTheDiary() throws Exception {
        String account = "olga@example.com"; // the seed gives her a child on the server
        server();
        install(account);
        // The first start shows the posts check dialog at once, before any full sync.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        Dialog posts = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.Check_new_posts) + "...", shadowOf(posts).getTitle().toString());

        String diary = main.getString(R.string.Loading_diary) + "...";
        List<String> statuses = new ArrayList<>();
        // Each task may change the diary dialog's message; only non-empty messages that differ
        // from the last one recorded are kept, so a status set over three tasks in a row is
        // recorded once.
        runUntil("full sync", fullSyncDone(), () -> {
            Dialog d = shown(diary);
            String m = d == null ? null : message(d);
            if (m != null && !m.isEmpty() && (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(m))) statuses.add(m);
        });
        assertFalse(posts.isShowing());
        assertTrue(message(posts).startsWith(main.getString(R.string.Loading_posts)));
        // The statuses must appear exactly in the order of the statuses_main array, with none
        // skipped or repeated.
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.statuses_main)), statuses);
        assertFalse(shown(diary).isShowing());
        assertFalse(main.isFinishing());
        // the push token of this install, then PhotosUpload's dialog before the full sync
        assertNotNull(server().getDeviceTokens(account).get("test-device"));
        boolean photos = false;
        // Any shown dialog with the photos message counts, even one that is already closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) photos |= (main.getString(R.string.Loading_photos) + "...").equals(message(d));
        assertTrue(photos);

        assertAsOnServer("posts", "norms", "norms_groups", "vaccinations", "events_groups", "events_templates");
        List<String> names = new ArrayList<>();
        for (Map<String, Object> c : server().getRows("children", account)) names.add(c.get("name") + "|" + c.get("birthday"));
        // Compared as sets of name|birthday, so order and duplicates are ignored.
        assertEquals(new TreeSet<>(names), new TreeSet<>(rows("select name, birthday from children")));
        assertEquals("0", prefs().getString("is_payed", null));

        // another language (as the settings' list sets it): the next start's sync reloads the posts in full
        first.pause().stop().destroy();
        LocaleChanger.setLocale(AppHelper.getLocale("ru"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for both conditions: last_locale reading ru shows the new locale was recorded, and
        // the full-sync flag shows the reload ended.
        waitFor("reloaded", () -> "ru".equals(prefs().getString("last_locale", null)) && fullSyncDone().getAsBoolean());
        assertAsOnServer("posts", "vaccinations", "events_groups", "events_templates");
    }

    /**
     * One query per diary table, each joined to children and keyed by the child's name rather than
     * a local id, so the result lists can be compared between the two installs.
     */
    private static final String[] DIARY = {
        "select c.name, c.birthday, c.sex, c.del from children c order by c.name",
        "select c.name, n.date, n.description, n.is_remind, n.del from notes n join children c on c.id=n.id_children",
        "select c.name, r.data, r.rost, r.ves, r.head, r.body, r.del from rates r join children c on c.id=r.id_children",
        "select c.name, e.date, e.action, e.description, e.is_checked, e.id_group, e.id_template, e.del from events e join children c on c.id=e.id_children",
        "select c.name, t.id, t.date, t.description, t.del from teeth t join children c on c.id=t.id_children",
        "select c.name, v.id_vacc, v.date_plan, v.date_fact, v.del from vaccinations_users v join children c on c.id=v.id_children",
        "select c.name, p.data, p.description, p.is_main, p.del from photos p join children c on c.id=p.id_children",
    };

    @Test
    public void rowsMadeOnOneInstallReachTheOtherThroughTheServer() throws Exception {
        String account = "petr@example.com";
        server();
        install(account);
        // install A: a child (the children screen uploads it at once), then a row of each diary table
        exec("insert into children(name, birthday, sex, is_main) values ('Vanya', '2025-06-01', 1, 1)");
        // The child is uploaded before the other rows are inserted, so their id_children 1 refers
        // to a child the server already has.
        new ChildrenUpload().sync(app());
        File jpg = new File(app().getFilesDir(), "photo.jpg");
        Files.write(jpg.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // Every row uses id_children 1, the only child in this fresh database.
        exec("insert into notes(date, time, description, is_remind, id_children) values ('2025-07-01', '10:00', 'First smile', 1, 1)",
                "insert into rates(data, rost, ves, head, body, id_children) values ('2025-07-01', 55.5, 4.2, 38.0, 37.5, 1)",
                "insert into events(id_group, id_template, date, action, description, id_children, is_checked) values (1, 2, '2025-07-02', 'Holds the head', 'on the tummy', 1, 1)",
                "insert into teeth(id, date, description, id_children) values ('12', '2025-12-01', 'upper left', 1)",
                "insert into vaccinations_users(id_vacc, id_children, date_plan, date_fact) values (1, 1, '2025-06-01', '2025-06-02')",
                "insert into photos(data, path, description, id_children, is_main) values ('2025-07-03', '" + jpg + "', 'At the park', 1, 1)");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("upload", fullSyncDone());
        List<List<String>> made = new ArrayList<>();
        for (String q : DIARY) made.add(rows(q));
        // Exactly one row per table must exist after the upload; the whole list is the failure
        // message.
        for (List<String> t : made) assertEquals(made.toString(), 1, t.size());
        // After upload every photo must have a date_edit and a local path ending in /, its server
        // id and .jpg; any row that fails this is listed.
        assertEquals("[]", rows("select id from photos where date_edit is null or path not like '%/' || id_server || '.jpg'").toString());
        Object idServer = server().getRows("photos", account).get(0).get("id");
        // The uploaded file is stored under images/diary_photos in the server's data directory and
        // named by the server row's id.
        assertTrue(Files.isRegularFile(server().getDataDir().resolve("images/diary_photos/" + idServer + ".jpg")));

        // install B: the same account on a new device (no database, no settings)
        assertTrue(app().deleteDatabase("bldb"));
        prefs().edit().clear().commit();
        // install runs again because clear() also removed the consent flags and the account.
        install(account);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("download", fullSyncDone());
        // Each table downloaded on B must equal what A made, row for row in the order the query
        // returns.
        for (int i = 0; i < DIARY.length; i++) assertEquals(DIARY[i], made.get(i), rows(DIARY[i]));

        // install A adds a note; then B saves one (the notes screen uploads it) before its next download
        Object child = server().getRows("children", account).get(0).get("id");
        // A direct request made as another install with code device-a and local id 2, carrying
        // every field in the query string.
        HttpsURLConnection a = (HttpsURLConnection) new URL(server().getBaseUrl() + "reg_note.php?account=" + account
                + "&code=device-a&id=2&description=From%20A&date=2025-08-01&del=0&is_remind=0&date_edit=null&id_children=" + child + "&id_server=0").openConnection();
        // setDoOutput turns the request into a POST, and closing the stream at once sends an empty
        // body.
        a.setDoOutput(true);
        a.getOutputStream().close();
        assertEquals(200, a.getResponseCode());
        exec("insert into notes(date, description, id_children) values ('2025-08-02', 'From B', 1)");
        // Upload runs before download, so B's note reaches the server and A's note arrives with
        // neither lost.
        new NotesUpload().sync(app());
        new NotesDownload().syncNotes(app());
        // Sorted by date: 2025-07-01, 2025-08-01, then 2025-08-02.
        assertEquals("[First smile, From A, From B]", rows("select description from notes order by date").toString());
    }

    @Test
    public void anotherAccountUploadsWhatIsPendingThenReloadsAndOpensTheChat() throws Exception {
        server();
        // Consent only, with no account, so the stored diary belongs to an earlier account.
        install(null);
        // the diary of the last account: one child the server has, one still to upload
        exec("insert into children(name, birthday, date_edit, id_server, is_main) values ('Old', '2024-01-01', '2024-01-02 00:00:00', 9999, 1)",
                "insert into children(name, birthday) values ('Pending', '2025-02-02')");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // is_first_post_loading turning false marks the posts load as done before the chat button
        // is clicked.
        waitFor("posts", () -> !prefs().getBoolean("is_first_post_loading", true));
        main.findViewById(R.id.ib12).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        // Does the sign-in screen's part directly: sign in with Firebase, save the account through
        // AppHelper, then hand MainActivity a successful result.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google:olga@example.com", null));
        AppHelper.saveAccount(main, "olga@example.com");
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);

        waitFor("chat opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ChatTopicsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // startUploadSync's dialog, which runInitialSync took over, is closed
        assertFalse(shown(main.getString(R.string.Loading_diary) + "...").isShowing());
        // Once the reload has ended, the account-changed flag is clear.
        assertFalse(AppHelper.isAccountChanged(main));
        List<String> server = new ArrayList<>();
        for (Map<String, Object> c : server().getRows("children", "olga@example.com")) server.add((String) c.get("name"));
        // Pending, made under the earlier account, was uploaded to the new one before the reload.
        assertTrue(server.contains("Pending"));
        assertEquals(new TreeSet<>(server), new TreeSet<>(rows("select name from children")));
        // A non-empty norms table shows the shared tables were loaded as well.
        assertTrue(count("norms") > 0);
    }

    @Test
    public void theServerDecidesPaidStatusAndRolesAndStoresWhatTheAppSends() throws Exception {
        String account = "sveta@example.com";
        server();
        install(account);
        // The additional account is stored up front for the push at the end.
        prefs().edit().putString("additional_account", "dad@example.com").commit();
        shadowOf(Looper.getMainLooper()).idle(); // MyApp's paid check (billing: unpaid) runs first
        new PayedStatusFetcher().fetchPayedStatus(app());
        // The order is isPayed, isAdmin, isModerator, isBanned.
        assertEquals(Arrays.asList(false, false, false, false), Arrays.asList(AppHelper.isPayed, AppHelper.isAdmin, AppHelper.isModerator, AppHelper.isBanned));
        server().setPayed(account, true);
        server().setModerator(account, true);
        server().setBanned(account, true);
        new PayedStatusFetcher().fetchPayedStatus(app());
        // Paid, moderator and banned set on the server turn on the three matching flags, while
        // isAdmin stays false.
        assertEquals(Arrays.asList(true, false, true, true), Arrays.asList(AppHelper.isPayed, AppHelper.isAdmin, AppHelper.isModerator, AppHelper.isBanned));
        server().setPayed(account, false);
        server().setModerator(account, false);
        server().setBanned(account, false);
        server().setAdmin(account, true);
        new PayedStatusFetcher().fetchPayedStatus(app());
        assertEquals(Arrays.asList(false, true, false, false), Arrays.asList(AppHelper.isPayed, AppHelper.isAdmin, AppHelper.isModerator, AppHelper.isBanned));
        // After the last fetch the stored is_payed string is 0.
        assertEquals("0", prefs().getString("is_payed", null));

        // a purchase: the app sends it to set_payed.php; the server's answer stays its own
        prefs().edit().putBoolean("chb3", true).commit();
        c.b.a.a.a.c_2.ownProduct(app(), "premium");
        // savePayedFlag turns isPayed on at once, before the server has answered.
        AppHelper.savePayedFlag(app(), "1");
        assertTrue(AppHelper.isPayed);
        // Two waits: first the server must have received is_payed 1, then the app must have stored
        // is_send_payed_server as 1.
        waitFor("set_payed", () -> "1".equals(server().getPayedSent(account).get("is_payed")));
        waitFor("stored", () -> "1".equals(prefs().getString("is_send_payed_server", null)));
        Map<String, String> sent = server().getPayedSent(account);
        assertEquals("1", sent.get("version"));
        assertEquals("1", sent.get("is_notify"));
        assertEquals(AppHelper.language, sent.get("locale"));
        // The timezone is sent as a signed hours-and-minutes offset such as +03:00.
        assertTrue(sent.get("timezone"), sent.get("timezone").matches("[+-]\\d\\d:\\d\\d"));
        // The server's paid flag is not changed by what the app sent, so the next fetch sets
        // isPayed back to false.
        new PayedStatusFetcher().fetchPayedStatus(app());
        assertFalse(AppHelper.isPayed);

        // the stopwatch's push goes to the same server, with the additional account
        new ActivityPusher("running", "left").sendPushActivity(app());
        waitFor("push", () -> !server().getLastActivity(account).isEmpty());
        Map<String, String> push = server().getLastActivity(account);
        assertEquals("dad@example.com", push.get("add_account"));
        assertEquals("test-device", push.get("code"));
        assertEquals("left", push.get("breast_side"));
        assertEquals("running", push.get("type"));
    }

    @Test
    public void syncSurvivesAServerThatIsDownOrAnswersNonsense() throws Exception {
        int closed;
        // Binding to port 0 picks a free port, and closing the socket at once leaves a port where
        // connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // non-JSON: every call gets a served file's body (the server serves what is under images/)
        Files.createDirectories(server().getDataDir().resolve("images"));
        Files.write(server().getDataDir().resolve("images/nonsense.html"), "<html>Bad gateway</html>".getBytes());
        // The second URL ends in ?, so any endpoint name the app appends becomes a query string
        // and every call gets the HTML page back.
        String[] urls = {"https://localhost:" + closed + "/", server().getBaseUrl() + "images/nonsense.html?"};
        for (String url : urls) {
            setApiUrl(url);
            // Each URL starts from cleared preferences, then sets consent and the account again.
            prefs().edit().clear().commit();
            install("kira@example.com");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Even when every call fails, the sync must still end by setting is_first_loading to
            // false.
            waitFor(url, fullSyncDone());
            assertFalse(url, shown(main.getString(R.string.Loading_diary) + "...").isShowing());
            assertFalse(url, ShadowDialog.getLatestDialog().isShowing());
            assertFalse(url, main.isFinishing());
            // Neither kind of answer left any posts, children or norms in the database.
            assertEquals(url, 0, count("posts") + count("children") + count("norms"));
            main.finish();
        }
        // No device token reached the test server, since neither URL points at its API.
        assertTrue(server().getDeviceTokens("kira@example.com").isEmpty());
        Files.delete(server().getDataDir().resolve("images/nonsense.html"));
    }

    /** A row stored on the server from another install of the account (code device-a), as that install's sync sends it. */
    private static void fromDeviceA(String call, String params) throws Exception {
        // The fixed part gives code device-a and local id 1; the account, server ids and other
        // fields come in params.
        HttpsURLConnection a = (HttpsURLConnection) new URL(server().getBaseUrl() + call + "?code=device-a&id=1&date_edit=null&" + params).openConnection();
        a.setDoOutput(true);
        a.getOutputStream().close();
        assertEquals(200, a.getResponseCode());
    }

    @Test
    public void deletionsFromAnotherInstallSetNoReminderAndMoveTheMainChild() throws Exception {
        String account = "nina@example.com";
        server();
        install(account);
        addChild(account, "2025-01-01", 1, true);
        exec("insert into children(name, birthday, sex) values ('Second', '2025-02-02', 0)");
        // Both children are uploaded here, so each has a server id that the notes and the deletion
        // below can name.
        new ChildrenUpload().sync(app());
        prefs().edit().putBoolean("is_first_notes_loading", false).commit();
        String first = query("select id_server from children where name='Kid'");
        // Both notes share this prefix, a reminder in 2099 that lies in the future, and differ
        // only in description and del.
        String kept = "account=" + account + "&id_children=" + first + "&id_server=0&is_remind=1&date=2099-01-01%2010:00&description=";
        fromDeviceA("reg_note.php", kept + "Kept&del=0");
        fromDeviceA("reg_note.php", kept + "Deleted&del=1");
        new NotesDownload().syncNotes(app());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Only the note with del=0 gets an alarm; the deleted one gets none.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm's Intent carries the local id of the Kept note under note_id.
        assertEquals(query("select id from notes where description='Kept'"),
                shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("note_id"));

        // the main child is deleted there: here the other child becomes main
        fromDeviceA("reg_baby.php", "account=" + account + "&id_server=" + first + "&name=Kid&birthday=2025-01-01&sex=1&del=1");
        new ChildrenDownload().sync(app());
        // With the main child deleted on the other install, the remaining child becomes main.
        assertEquals("Second", query("select name from children where is_main=1"));
    }

    private static boolean databaseOpen(Object sync) throws Exception {
        // Reads the private database field by reflection; a missing field throws
        // NoSuchFieldException and a null value throws a NullPointerException.
        Field database = sync.getClass().getDeclaredField("database");
        database.setAccessible(true);
        return ((SQLiteDatabase) database.get(sync)).isOpen();
    }

    @Test
    public void aFailedDownloadClosesTheDatabase() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Every call from this test goes to the refused port.
        setApiUrl("https://localhost:" + closed + "/");
        install("lev@example.com");
        // With no statements, exec() only opens the database and checks its tables, so the
        // downloads find them in place.
        exec();
        ChildrenDownload children = new ChildrenDownload();
        children.sync(app());
        // After the failed request, the download's own database handle must be closed rather than
        // left open.
        assertFalse(databaseOpen(children));
        VaccinationsDownload vaccinations = new VaccinationsDownload();
        vaccinations.sync(app());
        assertFalse(databaseOpen(vaccinations));
    }

    @Test
    public void aServerThatTakesTheRequestAndSendsNothingEndsTheSync() throws Exception {
        install("lev@example.com");
        exec();
        // A socket that listens but never accepts, so connections complete in its backlog yet no
        // TLS handshake or answer ever comes.
        try (ServerSocket stalled = new ServerSocket(0)) {
            setApiUrl("https://localhost:" + stalled.getLocalPort() + "/");
            // Runs on its own thread so that the test can put a limit on the wait.
            Thread sync = new Thread(() -> {
                new EventsDownload().sync(app());
                new RatesDownload().syncRates(app());
            });
            sync.start();
            sync.join(40000);
            // Both downloads must have returned within 40 seconds, rather than waiting forever on
            // the silent socket.
            assertFalse(sync.isAlive());
        }
    }
}
