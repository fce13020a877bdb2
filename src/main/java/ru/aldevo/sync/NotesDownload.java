/*
 * Downloads notes edited after the newest local date_edit and upserts them into the notes table,
 * all in one transaction. syncNotes opens the database and reads the first-load flag. It then
 * builds the request with getLastNoteEdit and parses the JSON array. For each entry it maps the
 * server child id through getChildId, saves the note through saveNote, which asks noteExists
 * whether to update or insert, and may schedule a reminder. The helpers use the database and
 * context fields that syncNotes sets, and the connection is closed at the end, so each call opens
 * its own.
 */
package ru.aldevo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.aldevo.alarm.AlarmManagerBroadcastReceiver;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.util.AppHelper;

public class NotesDownload {
    private BabyDatabase dbHelper;
    private SQLiteDatabase database;
    private Boolean firstLoading;
    private Context context;
    private String tag = "GetNotes";

    /**
     * Returns true only when a row with this id_server exists. A failed query also gives false, so
     * saveNote then inserts.
     */
    private Boolean noteExists(String id) {
        Boolean recordExists = false;
        Cursor cursor = null;
        try {
            String sql = "select id from notes where id_server = ?";
            cursor = database.rawQuery(sql, new String[]{id});
            if ((cursor != null) && (cursor.moveToFirst())) {
                if ((cursor != null) && (cursor.moveToFirst())) {
                    recordExists = cursor.moveToFirst();
                }
            }
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "Could not create or Open the database");
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return recordExists;
    }

    private String getLastNoteEdit() {
        String result = "";
        Cursor cursor = null;
        try {
            // An empty notes table falls back to '2016-01-01', so the first run asks for
            // everything after that date. Spaces become %20 for the request URL, and the result is
            // "" only if the query fails.
            String sql = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "notes";
            cursor = database.rawQuery(sql, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                result = cursor.getString(cursor.getColumnIndex("date_edit"));
            }
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "Could not open query");
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return result;
    }

    private void savePreference(String setting, Boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(setting, value);
        editor.apply();
    }

    private void scheduleAlarm(String date, String id, String description) {
        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
        alarm.setAlarm(context, date, id, description);
    }

    /**
     * Keyed on id_server, so a repeated server id rewrites one row instead of adding a duplicate.
     * A SQLite error here is logged and the note skipped, without aborting the transaction.
     */
    private void saveNote(String date, String description, String is_remind, String del, String date_edit, String id_children, String id_server) {
        try {
            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("description", description);
            values.put("is_remind", is_remind);
            values.put("del", del);
            values.put("date_edit", date_edit);
            values.put("id_children", id_children);
            values.put("id_server", id_server);

            if (noteExists(id_server)) {
                database.update("notes", values, "id_server=?", new String[]{id_server});
                Log.d(tag, "update notes id_server=" + id_server + " and id_children=" + id_children);
            } else {
                database.insert("notes", null, values);
                Log.d(tag, "insert notes id_server=" + id_server);
            }

            values.clear();
        } catch (SQLiteException se) {
            Log.e(NotesDownload.class.getSimpleName(), "Could not create or Open the database");
        }
    }

    /**
     * Maps a server child id to the local children.id. Returns "" when there is no match or the
     * query fails.
     */
    private String getChildId(String id_server) {
        String id = "";
        Cursor cursor = null;
        try {
            String sql = "select id from children where id_server=?";
            cursor = database.rawQuery(sql, new String[]{id_server});
            if ((cursor != null) && (cursor.moveToFirst())) {
                id = cursor.getString(cursor.getColumnIndex("id"));
            }
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "Could not open query");
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return id;
    }


    public void syncNotes(Context context) {
        this.context = context;
        dbHelper = new BabyDatabase(this.context);
        dbHelper.open();

        database = dbHelper.db;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The flag stays true until a run reaches savePreference. While it is true no reminders
        // are scheduled, so the first bulk download sets no alarms.
        firstLoading = sharedPref.getBoolean("is_first_notes_loading", true);

        // last_edit is read before the transaction starts, so it reflects only rows stored by
        // earlier syncs.
        String args = "account=" + AppHelper.getAccount(this.context) + "&code=" + AppHelper.getAndroidId(this.context) + "&last_edit=" + getLastNoteEdit();

        //Начало транзакции
        database.beginTransaction();
        // Any exception below skips setTransactionSuccessful, which rolls back every note saved in
        // this run.
        try {
            String apiUrl = AppHelper.getApiUrl(this.context);
            String url = apiUrl + "get_notes.php?" + args;
            URL getURL = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) getURL.openConnection();
            con.setConnectTimeout(AppHelper.shortTimeout);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());

            out.flush();

            BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = rd.readLine()) != null) {
                sb.append(line);
                System.out.println(line);
            }
            out.close();
            rd.close();

            String response = sb.toString();
            if (!response.equals("")) {
                JSONArray jsArray = new JSONArray(response);

                for (int i = 0; jsArray.length() > i; i++) {
                    JSONObject entry = jsArray.getJSONObject(i);
                    String id_children = getChildId(entry.getString("id_children"));

                    // Notes whose child has no local row are dropped rather than stored without a
                    // child link.
                    if(!AppHelper.firstNonNull(id_children,"").equals("")) {

                        saveNote(entry.getString("date"), entry.getString("description"), entry.getString("is_remind"),
                                entry.getString("del"), entry.getString("date_edit"), id_children, entry.getString("id"));
                        // Only notes with del "0" get a reminder. The alarm id is the local
                        // notes.id read back after saving. For example, a server note 57 stored as
                        // local row 12 is scheduled under "12".
                        if (!firstLoading && entry.getString("del").equals("0"))
                            scheduleAlarm(entry.getString("date"), DatabaseUtils.stringForQuery(database, "select id from notes where id_server=?", new String[]{entry.getString("id")}), entry.getString("description"));
                    }
                }
            }
            // The flag is cleared only when the download and parsing finished without an
            // exception. A failed first run keeps firstLoading true, so the next run also skips
            // alarms.
            if (firstLoading) {
                savePreference("is_first_notes_loading", false);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        // Closed only after endTransaction, which needs an open database.
        database.close();
        dbHelper.close();
    }

}
