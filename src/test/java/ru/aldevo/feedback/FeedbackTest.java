/*
 * Exercises the feedback chat between users and developers under Robolectric: a user's
 * FeedbackActivity thread, the admin's FeedbackUsersActivity list of threads, and
 * FeedbackDownload's sync with its notifications. Messages from other devices are seeded with HTTP
 * calls to reg_feedback.php on the test server. Results are then checked through the server's
 * rows, the local feedback and feedback_users tables, and views built by the list adapters. Before
 * each test tables() closes the test's database handle. After each test forget() clears the static
 * active flags of both screens, which would otherwise carry over to the next test in the same JVM.
 */
package ru.aldevo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.sync.FeedbackDownload;
import ru.aldevo.sync.PayedStatusFetcher;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class FeedbackTest extends AppTest {

    /**
     * The default shared preferences, the same store the app reads its account and feedback flags
     * from.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void signIn(String account) {
        // The key is the text of R.string.account, not the resource id.
        prefs().edit().putString(app().getString(R.string.account), account).commit();
    }

    /** A call to the stand-in server as another device (a developer's app) makes it. */
    private static String call(String query) throws Exception {
        // A plain GET to the server's base URL plus the query; the whole body is returned as UTF-8
        // text.
        try (InputStream in = new URL(server().getBaseUrl() + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Scans every server feedback row and returns the first whose message matches, or null, so
     * waitUntil can poll for an upload.
     */
    private static Map<String, Object> serverFeedback(String message) {
        for (Map<String, Object> row : server().getRows("feedback", null)) {
            if (message.equals(row.get("message"))) return row;
        }
        return null;
    }

    /** The sync runs off the main thread, as in MainActivity's full sync. */
    private static void syncFeedback() throws Exception {
        Thread sync = new Thread(() -> new FeedbackDownload().syncFeedback(app()));
        sync.start();
        // Idling the main looper while the sync thread runs lets main-thread work the sync posts
        // go ahead; join(100) waits at most 100 ms per round, and the idle after the loop flushes
        // what was posted last.
        while (sync.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            sync.join(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(ListView list, int position) {
        // A new row view is built for the position with no view to reuse, so it shows only that
        // message.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textMessage)).getText().toString();
    }

    @Before
    public void tables() {
        db().close();
    }

    @After
    public void forget() {
        // Both screens keep a static flag for being open; leaving it true would make later syncs
        // behave as if a screen were showing.
        FeedbackActivity.active = false;
        FeedbackUsersActivity.active = false;
    }

    @Test
    public void userSendsATextAndAPictureToTheDevelopers() throws Exception {
        server();
        signIn("ulla@example.com");
        // MainActivity's ib10 for a user
        Intent intent = new Intent(app(), FeedbackActivity.class).putExtra("account", "ulla@example.com").putExtra("is_admin", false);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // A user with no messages starts with an empty list.
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.etMessage)).setText("The chart is empty");
        screen.findViewById(R.id.ibSend).performClick();
        // The sent text appears in the list at once, before the upload finishes.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The chart is empty", shown(list, 0));
        waitUntil("text on the server", 0, () -> serverFeedback("The chart is empty") != null);
        // The server row is tied to the sending user's id; the cast to long matches the Long the
        // row holds.
        assertEquals((long) server().getUserId("ulla@example.com"), serverFeedback("The chart is empty").get("id_user"));
        // A local message counts as sent once date_edit is filled, so the wait ends when no row
        // has it empty.
        waitUntil("marked sent", 0, () -> "0".equals(query("select count(*) from feedback where date_edit is null")));

        screen.findViewById(R.id.ibPhoto).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The photo button starts the picker with tip "1".
        assertEquals("1", chooser.getStringExtra("tip"));
        File photo = new File(app().getCacheDir(), "photo.jpg");
        // Seven arbitrary bytes stand in the file, so the stored copy can be checked by its
        // length.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("file", photo.getPath()).putExtra("description", "See"));
        assertEquals(2, list.getAdapter().getCount());
        // The picture's description is saved as its message, and src becomes non-empty once the
        // file has been uploaded.
        waitUntil("picture on the server", 0, () -> serverFeedback("See") != null && !"".equals(serverFeedback("See").get("src")));
        Map<String, Object> row = serverFeedback("See");
        // The server stores the file under images/feedback/ using the src name from the row.
        File stored = server().getDataDir().resolve("images/feedback/" + row.get("src")).toFile();
        waitUntil("file stored", 0, stored::isFile);
        assertEquals(7, stored.length());
    }

    @Test
    public void answersArriveWithTheSyncAndAsANotificationWhileTheScreenIsClosed() throws Exception {
        server().setAdmin("dev@example.com", true);
        signIn("vera@example.com");
        // The user's first message, id 1, sent as a non-admin with id_user 0.
        call("reg_feedback.php?account=vera@example.com&id=1&is_admin=0&id_user=0&message=Hello");
        int vera = server().getUserId("vera@example.com");
        // The developer's answer names the user by id_user, with is_admin=1, so it belongs to that
        // user's thread.
        call("reg_feedback.php?account=dev@example.com&id=1&is_admin=1&id_user=" + vera + "&message=Hi%20Vera");

        Intent intent = new Intent(app(), FeedbackActivity.class).putExtra("account", "vera@example.com").putExtra("is_admin", false);
        ActivityController<FeedbackActivity> open = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        ListView list = open.get().findViewById(R.id.list);
        syncFeedback();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hello", shown(list, 0));
        assertEquals("Hi Vera", shown(list, 1));
        // the developers' answer is a received bubble, the user's own a sent one
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(2, list.getAdapter().getItemViewType(0));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // While the thread screen is open the sync only fills the list and posts no notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Closing the screen before the next answer makes the following sync notify instead.
        open.pause().stop().destroy();
        call("reg_feedback.php?account=dev@example.com&id=2&is_admin=1&id_user=" + vera + "&message=Fixed%20now");
        syncFeedback();
        // The sync also sets is_new_feedback.
        assertTrue(prefs().getBoolean("is_new_feedback", false));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Fixed now", shadowOf(n).getContentText().toString());
        // The notification's intent opens the thread again, now holding all three messages in
        // order.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, opens).setup().get();
        ListView shownList = again.findViewById(R.id.list);
        assertEquals(3, shownList.getAdapter().getCount());
        assertEquals("Fixed now", shown(shownList, 2));
    }

    /**
     * Returns the position whose rendered tvAccount equals the account, or -1 when there is none
     * or the list has no adapter; it goes by what the row shows.
     */
    private static int rowOf(ListView list, String account) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (account.equals(((TextView) row.findViewById(R.id.tvAccount)).getText().toString())) return i;
        }
        return -1;
    }

    /** The position of the account's user in the list's data. */
    private static int userAt(ListView list, String account) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the account straight from the item, so the position does not depend on how the
            // adapter renders rows.
            if (account.equals(((ru.aldevo.model.FeedbackUser) list.getAdapter().getItem(i)).account)) return i;
        }
        return -1;
    }

    /** The row's menu, its only item (delete or restore), then the dialog's confirm button. */
    private static void toggleDeleted(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with delete_item; press then confirms the dialog it
        // opens.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_item));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static boolean serverDeleted(String account) throws Exception {
        // Asks get_feedback.php as the admin with an early last_edit, so the answer lists every
        // thread and its is_feedback_del flag.
        JSONArray rows = new JSONArray(call("get_feedback.php?account=dev@example.com&last_edit=2016-01-01"));
        for (int i = 0; i < rows.length(); i++) {
            if (account.equals(rows.getJSONObject(i).getString("account"))) return rows.getJSONObject(i).getInt("is_feedback_del") == 1;
        }
        // An account missing from the answer is an AssertionError naming that account.
        throw new AssertionError(account);
    }

    @Test
    public void adminGetsTheUsersListAndDeletesAndRestoresAThread() throws Exception {
        server().setAdmin("dev@example.com", true);
        call("reg_feedback.php?account=olga@example.com&id=1&is_admin=0&id_user=0&message=Hello%20from%20Olga");
        // The privacy steps are passed and Firebase signs in as the admin, so MainActivity runs
        // its full sync at start.
        consent();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google:dev@example.com", null));
        signIn("dev@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The full sync is over once is_first_loading is false, and AppHelper.isAdmin shows the
        // admin status has been fetched.
        waitUntil("full sync", 0, () -> !prefs().getBoolean("is_first_loading", true) && AppHelper.isAdmin);
        main.findViewById(R.id.ib10).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // For an admin, ib10 opens the list of users rather than a thread.
        assertEquals(FeedbackUsersActivity.class.getName(), next.getComponent().getClassName());
        FeedbackUsersActivity users = Robolectric.buildActivity(FeedbackUsersActivity.class, next).setup().get();
        ListView list = users.findViewById(R.id.list);
        int olga = rowOf(list, "olga@example.com");
        View row = list.getAdapter().getView(olga, null, list);
        assertEquals("Hello from Olga", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());

        toggleDeleted(list, olga);
        // A deleted thread leaves the default list at once.
        assertEquals(-1, rowOf(list, "olga@example.com"));
        waitUntil("deleted on the server", 0, () -> { try { return serverDeleted("olga@example.com"); } catch (Exception e) { return false; } });
        shadowOf(users).clickMenuItem(R.id.filter_deleted);
        // The filter choice is stored as 1 under feedback_filter_deleted; that list shows deleted
        // threads marked by ivDel.
        assertEquals(1, prefs().getInt("feedback_filter_deleted", 0));
        olga = rowOf(list, "olga@example.com");
        assertEquals(View.VISIBLE, list.getAdapter().getView(olga, null, list).findViewById(R.id.ivDel).getVisibility());
        toggleDeleted(list, olga);
        // Restoring takes the thread out of the deleted-only list, and filter_all shows it again.
        assertEquals(-1, rowOf(list, "olga@example.com"));
        waitUntil("restored on the server", 0, () -> { try { return !serverDeleted("olga@example.com"); } catch (Exception e) { return false; } });
        shadowOf(users).clickMenuItem(R.id.filter_all);
        assertTrue(rowOf(list, "olga@example.com") >= 0);
    }

    @Test
    public void adminOpensAThreadAnswersAndStartsANewOne() throws Exception {
        server().setAdmin("dev@example.com", true);
        call("reg_feedback.php?account=pia@example.com&id=1&is_admin=0&id_user=0&message=Pia%20here");
        int pia = server().getUserId("pia@example.com");
        signIn("dev@example.com");
        // fetchPayedStatus sets AppHelper.isAdmin for the signed-in account; the sync then fills
        // feedback_users, all within a 30 second join.
        Thread start = new Thread(() -> { new PayedStatusFetcher().fetchPayedStatus(app()); new FeedbackDownload().syncFeedback(app()); });
        start.start();
        start.join(30000);
        assertTrue(AppHelper.isAdmin);
        FeedbackUsersActivity users = Robolectric.buildActivity(FeedbackUsersActivity.class,
                new Intent(app(), FeedbackUsersActivity.class).putExtra("is_admin", true)).setup().get();
        ListView list = users.findViewById(R.id.list);
        int row = rowOf(list, "pia@example.com");
        list.performItemClick(null, row, row);
        Intent open = shadowOf(users).getNextStartedActivity();
        // Opening a row passes that user's server id as id_user.
        assertEquals(pia, open.getIntExtra("id_user", 0));
        FeedbackActivity thread = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ListView messages = thread.findViewById(R.id.list);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Pia here", shown(messages, 0));
        // To the admin, the user's message is a received bubble of type 1.
        assertEquals(1, messages.getAdapter().getItemViewType(0));
        ((EditText) thread.findViewById(R.id.etMessage)).setText("Thanks, Pia");
        thread.findViewById(R.id.ibSend).performClick();
        waitUntil("answer on the server", 0, () -> serverFeedback("Thanks, Pia") != null);
        assertEquals((long) pia, serverFeedback("Thanks, Pia").get("id_user"));
        // The admin's answer is stored under the user's id_user with is_admin 1.
        assertEquals(1L, serverFeedback("Thanks, Pia").get("is_admin"));

        int rita = server().getUserId("rita@example.com");
        // The fab asks for an account and a user id; confirming adds a feedback_users row and
        // opens a thread for that user.
        users.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext_account)).setText("rita@example.com");
        ((EditText) dialog.findViewById(R.id.edittext_id_user)).setText(String.valueOf(rita));
        press(DialogInterface.BUTTON_POSITIVE);
        open = shadowOf(users).getNextStartedActivity();
        assertEquals(rita, open.getIntExtra("id_user", 0));
        assertEquals("rita@example.com", open.getStringExtra("account"));
        assertEquals("1", query("select count(*) from feedback_users where account='rita@example.com' and id_user=" + rita));

        // OK with no id: nothing is added and nothing opens
        users.findViewById(R.id.fab).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edittext_account)).setText("sam@example.com");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, shadowOf(users).getNextStartedActivity());
        assertEquals("0", query("select count(*) from feedback_users where account='sam@example.com'"));
    }

    @Test
    public void aReusedRowShowsItsOwnUserWhateverItsDate() throws Exception {
        server();
        android.database.sqlite.SQLiteDatabase db = db();
        // One date has a time and the other does not, so the adapter must bind both date formats.
        db.execSQL("insert into feedback_users(id_user, account, date_edit, message) values (901, 'kim@example.com', '2024-05-02 10:00:00', 'From Kim')");
        // a date without its time
        db.execSQL("insert into feedback_users(id_user, account, date_edit, message) values (902, 'lev@example.com', '2024-05-01', 'From Lev')");
        db.close();
        FeedbackUsersActivity users = Robolectric.buildActivity(FeedbackUsersActivity.class,
                new Intent(app(), FeedbackUsersActivity.class).putExtra("is_admin", true)).setup().get();
        ListView list = users.findViewById(R.id.list);
        View row = list.getAdapter().getView(userAt(list, "kim@example.com"), null, list);
        // The first user's row view is passed back as convertView for the second user, so every
        // field must be overwritten.
        list.getAdapter().getView(userAt(list, "lev@example.com"), row, list);
        assertEquals("lev@example.com", ((TextView) row.findViewById(R.id.tvAccount)).getText().toString());
        assertEquals("From Lev", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        // its menu deletes Lev
        row.findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_item));
        press(DialogInterface.BUTTON_POSITIVE);
        // The menu of a reused view deletes the user it shows now, and the first user's row stays
        // unchanged.
        assertEquals("1", query("select del from feedback_users where account='lev@example.com'"));
        assertEquals("0", query("select del from feedback_users where account='kim@example.com'"));
    }

    @Test
    public void aPictureWithoutTextIsListedAndAnUnsentMessageShowsNoDate() throws Exception {
        server();
        signIn("nia@example.com");
        android.database.sqlite.SQLiteDatabase db = db();
        // A picture with no text that is already on the server, with id_server and date_edit set.
        db.execSQL("insert into feedback(message, src, date_edit, is_admin, id_user, id_server) values (null, 'shot.jpg', '2024-05-01 10:00:00', 0, 0, 77)");
        // No date_edit, so this message counts as unsent.
        db.execSQL("insert into feedback(message, is_admin, id_user) values ('Not sent yet', 0, 0)");
        db.close();
        // no server: the second message stays unsent
        String served = setApiUrl("https://localhost:1/");
        try {
            Intent intent = new Intent(app(), FeedbackActivity.class).putExtra("account", "nia@example.com").putExtra("is_admin", false);
            FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
            ListView list = screen.findViewById(R.id.list);
            assertEquals(2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ivSrc).getVisibility());
            // A picture without text shows the image and hides the text view.
            assertEquals(View.GONE, row.findViewById(R.id.textMessage).getVisibility());
            // the same row view for the unsent message
            list.getAdapter().getView(1, row, list);
            assertEquals("Not sent yet", ((TextView) row.findViewById(R.id.textMessage)).getText().toString());
            // A reused view must show the unsent text and clear the status line instead of keeping
            // the picture's date.
            assertEquals("", ((TextView) row.findViewById(R.id.textStatus)).getText().toString());
        } finally {
            setApiUrl(served);
        }
    }

    @Test
    public void adminSyncCountsUnreadPerUserAndStaysSilentOnTheFirstLoad() throws Exception {
        server().setAdmin("dev@example.com", true);
        call("reg_feedback.php?account=zoe@example.com&id=1&is_admin=0&id_user=0&message=One");
        signIn("dev@example.com");
        // Only the paid status is fetched here, which makes the account an admin before the first
        // sync.
        Thread start = new Thread(() -> new PayedStatusFetcher().fetchPayedStatus(app()));
        start.start();
        start.join(30000);
        syncFeedback();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first sync, made while is_first_loading is still set, raises no notification and
        // leaves the unread count at 0.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals("1", query("select count(*) from feedback_users where account='zoe@example.com' and cnt=0"));

        call("reg_feedback.php?account=zoe@example.com&id=2&is_admin=0&id_user=0&message=Two");
        call("reg_feedback.php?account=zoe@example.com&id=3&is_admin=0&id_user=0&message=Three");
        syncFeedback();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The two new messages bring a notification titled with R.string.Feedback.
        assertEquals(app().getString(R.string.Feedback), shadowOf(n).getContentTitle().toString());
        FeedbackUsersActivity users = Robolectric.buildActivity(FeedbackUsersActivity.class,
                new Intent(app(), FeedbackUsersActivity.class).putExtra("is_admin", true)).setup().get();
        ListView list = users.findViewById(R.id.list);
        View row = list.getAdapter().getView(rowOf(list, "zoe@example.com"), null, list);
        // Only messages after the first sync count as unread, so the count is 2 and the preview is
        // the latest, "Three".
        assertEquals("2", ((TextView) row.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("Three", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        list.performItemClick(null, rowOf(list, "zoe@example.com"), 0);
        FeedbackActivity thread = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(users).getNextStartedActivity()).setup().get();
        assertEquals(3, ((ListView) thread.findViewById(R.id.list)).getAdapter().getCount());
        // Opening the thread shows all three messages and resets the unread count to 0.
        assertEquals("0", query("select cnt from feedback_users where account='zoe@example.com'"));
    }
}
