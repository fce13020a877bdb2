/*
 * These tests drive the diary notes and events screens end to end under Robolectric. Each test
 * signs in a fresh account with a main child through childOf and builds the activity. It works the
 * dialogs and row popup menus through click, dialog and rowMenu, then checks the list adapter, the
 * scheduled alarms and posted notifications, the local tables through query, and the server rows
 * through serverRow. Uploads run in the background, so server-side checks poll with waitUntil. The
 * helpers idle the main looper after each tap, so any work a listener posts has run before the
 * next assertion.
 */
package ru.aldevo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import ru.aldevo.alarm.AlarmManagerBroadcastReceiver;
import ru.aldevo.aldevo.R;
import ru.aldevo.sync.EventGroupsDownload;
import ru.aldevo.sync.NotesDownload;
import ru.aldevo.testing.AppTest;

public class DiaryNotesEventsTest extends AppTest {
    /**
     * Next calendar year, so every note date a test picks is later than the moment it runs.
     * Because of int arithmetic, YEAR - 1 + "-01-10" gives the current year's 10 January: in 2025,
     * YEAR is 2026 and the birth date is "2025-01-10".
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /** A signed-in account with a main child, stored as ChildrenActivity stores it and synced; returns the child's server id. */
    private static String childOf(String account) {
        // The birth date is subtracted first and then concatenated, so the child is born on 10
        // January of the current year. Event months below count from that date.
        addChild(account, YEAR - 1 + "-01-10", 0, true);
        // Only one child row exists, so the first row's id_server is this child's server id.
        return query("select id_server from children");
    }

    /**
     * Idling the main looper runs whatever the click posted, such as showing a dialog or picker,
     * before the caller looks for it.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opening a date or time picker makes it the latest dialog, so callers keep their own
     * reference to the outer note dialog before opening one.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Binds a fresh row view for the position, taps its menu icon to show the popup, then calls
     * the popup's registered listener directly with the item found by id, as a tap on that item
     * would. Finally it idles the looper so any confirmation dialog is showing.
     */
    private static void rowMenu(ListView list, int position, int item) {
        click(list.getAdapter().getView(position, null, list).findViewById(R.id.ivMenu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes no convert view, so the text is whatever the adapter binds for that position right
     * now, not a stale row.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aNoteWithADateRemindsAndUploads() throws Exception {
        String childServer = childOf("w8-note@x");
        DiaryNotesActivity notes = Robolectric.buildActivity(DiaryNotesActivity.class).setup().get();
        click(notes.findViewById(R.id.btnAdd));
        AlertDialog noteDialog = dialog();
        // The date field opens a DatePickerDialog, which then becomes the latest dialog for the
        // unnumbered updateDate call below.
        click(noteDialog.findViewById(R.id.edittext_date));
        ((DatePickerDialog) dialog()).updateDate(YEAR, Calendar.MARCH, 5);
        press(BUTTON_POSITIVE);
        click(noteDialog.findViewById(R.id.edittext_time));
        ((TimePickerDialog) dialog()).updateTime(9, 5);
        press(BUTTON_POSITIVE);
        ((EditText) noteDialog.findViewById(R.id.edittext_description)).setText("Vitamin D");
        // Uses the held noteDialog, because dialog() now returns the last picker rather than the
        // note dialog.
        click(noteDialog.getButton(DialogInterface.BUTTON_POSITIVE));

        ListView list = notes.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Vitamin D", text(list, 0, R.id.textDescription));
        // updateTime(9, 5) is shown zero-padded as "09:05".
        assertEquals("09:05", text(list, 0, R.id.textTime));

        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // SimpleDateFormat parses in the default time zone, so the alarm must fire at the note's
        // local wall-clock time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(YEAR + "-03-05 09:05").getTime(), alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Exactly one manifest receiver matches the alarm's intent. The test then delivers that
        // intent to the receiver directly, as the alarm would.
        assertEquals(1, app().getPackageManager().queryBroadcastReceivers(fired, 0).size());
        new AlarmManagerBroadcastReceiver().onReceive(app(), fired);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Vitamin D", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        waitUntil("timed out", -1, () -> serverRow("notes", "w8-note@x") != null);
        Map<String, Object> row = serverRow("notes", "w8-note@x");
        assertEquals(YEAR + "-03-05 09:05", row.get("date"));
        assertEquals("Vitamin D", row.get("description"));
        // The server row points at the child's server id, not at the local children row id.
        assertEquals(childServer, row.get("id_children"));

        // once deleted, the note reminds of nothing
        waitUntil("timed out", -1, () -> query("select date_edit from notes") != null);
        // The wait above lets the new note get its date_edit locally before it is deleted.
        rowMenu(list, 0, R.id.delete_item);
        press(BUTTON_POSITIVE);
        // Clears the earlier notification, so the count below sees only what the replayed alarm
        // posts.
        nm.cancelAll();
        // The same intent is replayed after the delete. The receiver posts nothing for a deleted
        // note.
        new AlarmManagerBroadcastReceiver().onReceive(app(), fired);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // Deletion reaches the server as del set to "1", not as a removed row.
        waitUntil("timed out", -1, () -> "1".equals(serverRow("notes", "w8-note@x").get("del")));
    }

    @Test
    public void aNoteIsEditedAndDeletedFromItsRowMenu() throws Exception {
        childOf("w8-edit@x");
        DiaryNotesActivity notes = Robolectric.buildActivity(DiaryNotesActivity.class).setup().get();
        click(notes.findViewById(R.id.btnAdd));
        ((EditText) dialog().findViewById(R.id.edittext_description)).setText("Buy a hat");
        // Saves a note with no date or time picked.
        press(BUTTON_POSITIVE);
        waitUntil("timed out", -1, () -> query("select date_edit from notes") != null);

        ListView list = notes.findViewById(R.id.list);
        // A note without a date binds an empty date text.
        assertEquals("", text(list, 0, R.id.textDate));
        rowMenu(list, 0, R.id.edit_item);
        // The edit dialog opens prefilled with the stored description.
        assertEquals("Buy a hat", ((EditText) dialog().findViewById(R.id.edittext_description)).getText().toString());
        ((EditText) dialog().findViewById(R.id.edittext_description)).setText("Buy a warm hat");
        press(BUTTON_POSITIVE);
        assertEquals("Buy a warm hat", text(list, 0, R.id.textDescription));
        waitUntil("timed out", -1, () -> "Buy a warm hat".equals(serverRow("notes", "w8-edit@x").get("description")));

        waitUntil("timed out", -1, () -> query("select date_edit from notes") != null);
        rowMenu(list, 0, R.id.delete_item);
        press(BUTTON_POSITIVE);
        // Once the only note is deleted, the list has no adapter at all rather than an empty one.
        assertNull(list.getAdapter());
        // The local row stays, flagged with del "1", so the deletion can still be uploaded.
        assertEquals("1", query("select del from notes"));
        waitUntil("timed out", -1, () -> "1".equals(serverRow("notes", "w8-edit@x").get("del")));
        // The edit and the delete updated the one server row instead of adding rows.
        assertEquals(1, server().getRows("notes", "w8-edit@x").size());
    }

    @Test
    public void notesFromTheServerArriveWithTheirReminders() throws Exception {
        String childServer = childOf("w8-pull@x");
        // A first sync runs while the server holds no notes for this account.
        new NotesDownload().syncNotes(app());
        // another phone of the same account adds a note (after another account's, so server and local ids differ)
        for (String account : new String[] {"w8-other@x", "w8-pull@x"}) {
            // Registers the same note for both accounts through reg_note.php, the other account
            // first. The %20 is the URL-encoded space between the date and the time.
            new URL(server().getBaseUrl() + "reg_note.php?account=" + account + "&code=other&id=7&id_server=0&del=0&is_remind=1"
                    + "&id_children=" + childServer + "&date=" + YEAR + "-06-01%2008:30&description=Doctor").openStream().close();
        }
        // The second sync pulls the server note into the local table.
        new NotesDownload().syncNotes(app());

        // Joining on children.id checks that the note's server child id was mapped back to the
        // local child row.
        assertEquals(YEAR + "-06-01 08:30", query("select n.date from notes n join children c on c.id=n.id_children where n.description='Doctor'"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The pulled note, sent with is_remind=1, already has a reminder carrying its description.
        assertEquals("Doctor", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("description"));
        DiaryNotesActivity notes = Robolectric.buildActivity(DiaryNotesActivity.class).setup().get();
        ListView list = notes.findViewById(R.id.list);
        assertEquals("Doctor", text(list, 0, R.id.textDescription));

        // moved to 10:00 here, the note's one reminder moves with it
        rowMenu(list, 0, R.id.edit_item);
        // Held because the time picker becomes the latest dialog.
        AlertDialog edit = dialog();
        click(edit.findViewById(R.id.edittext_time));
        ((TimePickerDialog) dialog()).updateTime(10, 0);
        press(BUTTON_POSITIVE);
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        // Still a single alarm: rescheduling replaced the note's reminder instead of adding a
        // second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(YEAR + "-06-01 10:00").getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theGroupsFromTheServerOpenTheirEventsByMonth() throws Exception {
        childOf("w8-groups@x");
        new EventGroupsDownload().sync(app()); // as MainActivity's sync does
        DiaryEventsGroupsActivity groups = Robolectric.buildActivity(DiaryEventsGroupsActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.list);
        // The synced groups fill three rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Health", text(list, 1, R.id.tvName));
        // Tapping the first group starts DiaryEventsActivity. The next line builds it from that
        // started intent, so it gets the group's extras.
        shadowOf(list).performItemClick(0);

        DiaryEventsActivity events = Robolectric.buildActivity(DiaryEventsActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        assertEquals("Development", ((TextView) events.findViewById(R.id.tvGroupName)).getText().toString());
        list = events.findViewById(R.id.list);
        // The group's ten events are listed by month, with each row's month in tvMonth.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Lifts the head when on the tummy", text(list, 0, R.id.tvAction));
        assertEquals("6", text(list, 4, R.id.tvMonth));
        assertEquals("Takes first steps", text(list, 9, R.id.tvAction));
    }

    @Test
    public void eventsAreTickedAddedAndDeletedAndUploaded() throws Exception {
        childOf("w8-events@x");
        new EventGroupsDownload().sync(app());
        // Opens group 3 directly with the same id_group and name_group extras a group tap would
        // pass.
        Intent firsts = new Intent(app(), DiaryEventsActivity.class).putExtra("id_group", "3").putExtra("name_group", "Firsts");
        DiaryEventsActivity events = Robolectric.buildActivity(DiaryEventsActivity.class, firsts).setup().get();
        ListView list = events.findViewById(R.id.list);

        shadowOf(list).performItemClick(0); // "First bath" done
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivChecked).getVisibility());
        // Waits for the tick to sync before unticking, so the untick uploads an update of that
        // row.
        waitUntil("timed out", -1, () -> query("select date_edit from events") != null);
        shadowOf(list).performItemClick(0); // and back
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivChecked).getVisibility());
        // Unticking uploads is_checked "0" on the same server row.
        waitUntil("timed out", -1, () -> "0".equals(serverRow("events", "w8-events@x").get("is_checked")));
        // The server row keeps the id of the template event that was ticked.
        assertEquals("15", serverRow("events", "w8-events@x").get("id_template"));

        // The add dialog stays in the held reference add, since the date picker will become the
        // latest dialog.
        click(events.findViewById(R.id.btnAdd));
        AlertDialog add = dialog();
        click(add.findViewById(R.id.edittext_date));
        ((DatePickerDialog) dialog()).updateDate(YEAR - 1, Calendar.APRIL, 20);
        press(BUTTON_POSITIVE);
        ((EditText) add.findViewById(R.id.edittext_action)).setText("First laugh");
        click(add.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("First laugh", text(list, 2, R.id.tvAction));
        // 20 April is three whole months and ten days after the 10 January birth date, and the row
        // shows month 3 in third place.
        assertEquals("3", text(list, 2, R.id.tvMonth));
        // Waits for both server rows, the ticked template and the added event, and for no local
        // event to lack a date_edit.
        waitUntil("timed out", -1, () -> server().getRows("events", "w8-events@x").size() == 2 && query("select count(*) from events where date_edit is null").equals("0"));

        rowMenu(list, 2, R.id.delete_item);
        press(BUTTON_POSITIVE);
        assertEquals(4, list.getAdapter().getCount());
        // The second server row is the added event. Its deletion is uploaded as del "1" while its
        // action text is kept.
        waitUntil("timed out", -1, () -> "1".equals(server().getRows("events", "w8-events@x").get(1).get("del")));
        assertEquals("First laugh", server().getRows("events", "w8-events@x").get(1).get("action"));
    }

    @Test
    public void aRowShowsItsOwnNoteOrEventWhenTheDateIsInAnotherForm() {
        server();
        String child = addChild(null, YEAR - 1 + "-01-10", 0, false);
        SQLiteDatabase db = db();
        // Rows are written straight into the tables with dates in two forms: "yyyy-MM-dd" with and
        // without a time, and "dd.MM.yyyy".
        for (String[] row : new String[][] {{"notes", "2024-05-02 10:00", "Walk"}, {"notes", "2024-05-01", "Bath"},
                {"events", "2024-02-10", "First tooth"}, {"events", "10.03.2024", "First word"}}) {
            ContentValues cv = new ContentValues();
            cv.put("id_children", child);
            cv.put("date", row[1]);
            cv.put(row[0].equals("notes") ? "description" : "action", row[2]);
            if (row[0].equals("events")) {
                cv.put("id_group", 3);
                // ISO-dated events get month 1 and the dotted one month 2, giving the events list
                // a fixed order.
                cv.put("month", row[1].startsWith("2024") ? 1 : 2);
            }
            db.insert(row[0], null, cv);
        }
        ListView list = Robolectric.buildActivity(DiaryNotesActivity.class).setup().get().findViewById(R.id.list);
        // Binding row 1 into the view made for row 0 checks that the adapter rebinds every field
        // rather than keeping the old row's contents.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("Bath", ((TextView) recycled.findViewById(R.id.textDescription)).getText().toString());

        Intent firsts = new Intent(app(), DiaryEventsActivity.class).putExtra("id_group", "3").putExtra("name_group", "Firsts");
        list = Robolectric.buildActivity(DiaryEventsActivity.class, firsts).setup().get().findViewById(R.id.list);
        recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // Same recycled-view check for the events adapter, where row 1 is the dotted-date event.
        assertEquals("First word", ((TextView) recycled.findViewById(R.id.tvAction)).getText().toString());
    }
}
