/*
 * Uploads diary events that have no date_edit yet to reg_event.php and stores the server's reply
 * on each local row. sync sets the shared context first. loadPendingEvents then reads every
 * pending event joined with its child's server id, and sendEvent sends each one in turn. On a
 * non-empty JSON reply, markEventSynced writes id_server and date_edit to the local row, which
 * keeps it out of later pending queries once date_edit is set. Each database step opens and closes
 * its own BabyDatabase, so no connection is held during a network call.
 */
package ru.aldevo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.DiaryEvent;
import ru.aldevo.util.AppHelper;

public class EventsUpload {
    /**
     * Set by sync before anything else runs, and read by every database and AppHelper call, so the
     * private methods depend on sync having been called first.
     */
    private Context context;

    private ArrayList<DiaryEvent> loadPendingEvents() {
        ArrayList<DiaryEvent> eventList = new ArrayList<DiaryEvent>();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;
        Cursor cursor = null;

        try {
            // Only rows with a null date_edit count as pending. coalesce turns a null action or
            // date into an empty string. The inner join replaces the local child id with the
            // child's server id and drops events whose child row is missing.
            String sql = "select e.*, coalesce(e.action,'') as action, coalesce(e.date,'') as date, c.id_server as id_children_server " +
                    "from " + "events" + " e " +
                    "join " + "children" + " c on c.id=e.id_children " +
                    "where e.date_edit is null";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The child slot gets the child's server id, not the local id_children; the
                    // two literal zeros fill constructor slots that are not read from the row.
                    DiaryEvent event = new DiaryEvent(
                            cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("date")),
                            cursor.getString(cursor.getColumnIndex("time")),
                            cursor.getString(cursor.getColumnIndex("action")),
                            cursor.getString(cursor.getColumnIndex("description")),
                            cursor.getInt(cursor.getColumnIndex("del")),
                            cursor.getInt(cursor.getColumnIndex("is_checked")),
                            0,
                            cursor.getString(cursor.getColumnIndex("date_edit")),
                            cursor.getInt(cursor.getColumnIndex("id_group")),
                            cursor.getInt(cursor.getColumnIndex("id_template")),
                            cursor.getInt(cursor.getColumnIndex("id_children_server")),
                            cursor.getInt(cursor.getColumnIndex("id_server")),
                            0);
                    eventList.add(event);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            // A query failure is only logged; the method still returns whatever rows were
            // collected, possibly none, and sync sends only those.
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } catch (Throwable e) {
            // Any other failure is swallowed; the events read so far are still returned
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The connection is closed on every path, so each method in this class opens its own.
            db.close();
            helper.close();
        }
        return eventList;
    }

    /**
     * Matches the local event by its local id and stores the server id and edit date; writing
     * date_edit is what marks the row as uploaded. A SQLiteException is only logged, and the row
     * then stays pending and is sent again on the next sync.
     */
    private void markEventSynced(String id, String idServer, String dateEdit) {
        ContentValues contentValues = new ContentValues();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;

        try {
            contentValues.put("id_server", idServer);
            contentValues.put("date_edit", dateEdit);
            db.update("events", contentValues, "id=?", new String[]{id});
            contentValues.clear();
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Only action and description go through urlEncode; the replace afterwards turns spaces left
     * in the other values into %20. Any exception, whether network, JSON or a missing key, is
     * printed, and the event stays pending.
     */
    private void sendEvent(DiaryEvent event) {
        String params = "account=" + AppHelper.getAccount(context);
        params += "&code=" + AppHelper.getAndroidId(context);
        params += "&id=" + event.id;
        params += "&action=" + AppHelper.urlEncode(event.action);
        params += "&description=" + AppHelper.urlEncode(event.description);
        params += "&date=" + event.date;
        params += "&del=" + event.del;
        params += "&is_checked=" + event.isChecked;
        params += "&id_group=" + event.idGroup;
        params += "&id_template=" + event.idTemplate;
        params += "&id_children=" + event.idChildren;
        params += "&id_server=" + event.idServer;
        params = params.replace(" ", "%20");
        try {
            URL url = new URL(AppHelper.getApiUrl(context) + "reg_event.php?" + params);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(AppHelper.shortTimeout);
            // setDoOutput makes the connection send a POST, but all data travels in the URL, so
            // the writer only opens the output stream and sends an empty body.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.flush();

            // Reply lines are joined without line breaks before the whole text is parsed as one
            // JSON object.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(line);
            }
            wr.close();
            reader.close();
            String result = sb.toString();

            // An empty reply leaves the row untouched. Otherwise the JSON must hold id, id_server
            // and date_edit, or getString throws and the catch skips the update.
            if (!result.equals("")) {
                JSONObject itemJson = new JSONObject(result);
                markEventSynced(itemJson.getString("id"), itemJson.getString("id_server"), itemJson.getString("date_edit"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads pending events one at a time, in query order, on the calling thread; because it
     * blocks on network I/O, Android does not allow it on the main thread.
     */
    public void sync(Context context) {
        this.context = context;
        ArrayList<DiaryEvent> list = loadPendingEvents();
        for (int i = 0; i < list.size(); i ++) {
            sendEvent(list.get(i));
        }
    }
}
