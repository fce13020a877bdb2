/*
 * Uploads notes whose date_edit is null to reg_note.php and records each reply on the local row.
 * sync stores the context, and loadPendingNotes reads pending notes joined with their child's
 * server id. sendNote sends each note, and a non-empty JSON reply goes to markNoteSynced, which
 * writes id_server and date_edit. Each database step opens and closes its own BabyDatabase
 * connection, and no connection is held during a network call.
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
import ru.aldevo.model.DiaryNote;
import ru.aldevo.util.AppHelper;

public class NotesUpload {
    /**
     * Set by sync and read by every database and AppHelper call, so sync must run before the
     * private methods.
     */
    private Context context;

    private ArrayList<DiaryNote> loadPendingNotes() {
        ArrayList<DiaryNote> noteList = new ArrayList<DiaryNote>();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;
        Cursor cursor = null;

        try {
            // The inner join drops notes without a matching child and supplies the child's server
            // id. coalesce returns a null date as an empty string under the alias dt, which the
            // constructor reads in place of date.
            String sql = "select n.*, coalesce(n.date,'') as dt, c.id_server as id_children_server " +
                    "from " + "notes" + " n " +
                    "join " + "children" + " c on c.id=n.id_children " +
                    "where n.date_edit is null";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DiaryNote note = new DiaryNote(
                            cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("dt")),
                            cursor.getString(cursor.getColumnIndex("time")),
                            cursor.getString(cursor.getColumnIndex("description")),
                            cursor.getInt(cursor.getColumnIndex("del")),
                            cursor.getInt(cursor.getColumnIndex("is_remind")),
                            cursor.getString(cursor.getColumnIndex("date_edit")),
                            cursor.getInt(cursor.getColumnIndex("id_children_server")),
                            cursor.getInt(cursor.getColumnIndex("id_server"))
                    );
                    noteList.add(note);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            // A query failure is only logged, and the notes collected so far, possibly none, are
            // still returned.
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            helper.close();
        }
        return noteList;
    }

    /**
     * Matches the note by its local id and stores the server id and date_edit; setting date_edit
     * removes it from the pending query. A SQLiteException is only logged, and the note stays
     * pending.
     */
    private void markNoteSynced(String id, String idServer, String dateEdit) {
        ContentValues contentValues = new ContentValues();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;

        try {
            contentValues.put("id_server", idServer);
            contentValues.put("date_edit", dateEdit);
            db.update("notes", contentValues, "id=?", new String[]{id});
            contentValues.clear();
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Unlike events, notes also send date_edit. For a pending row it is null, so it goes out as
     * the text null. Only description is URL-encoded, and the replace then turns any remaining
     * spaces into %20.
     */
    private void sendNote(DiaryNote note) {
        String params = "account=" + AppHelper.getAccount(context);
        params += "&code=" + AppHelper.getAndroidId(context);
        params += "&id=" + note.id;
        params += "&description=" + AppHelper.urlEncode(note.description);
        params += "&date=" + note.date;
        params += "&del=" + note.del;
        params += "&is_remind=" + note.isRemind;
        params += "&date_edit=" + note.dateEdit;
        params += "&id_children=" + note.idChildren;
        params += "&id_server=" + note.idServer;

        params = params.replace(" ", "%20");
        try {
            URL url = new URL(AppHelper.getApiUrl(context) + "reg_note.php?" + params);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(AppHelper.shortTimeout);
            // setDoOutput makes this a POST with an empty body; all values are already in the
            // query string.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.flush();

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

            // An empty reply records nothing. A reply without id, id_server or date_edit throws in
            // getString, is printed by the catch, and the note stays pending.
            if (!result.equals("")) {
                JSONObject itemJson = new JSONObject(result);
                markNoteSynced(itemJson.getString("id"), itemJson.getString("id_server"), itemJson.getString("date_edit"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads pending notes one at a time, in query order, on the calling thread, blocking on each
     * network call.
     */
    public void sync(Context context) {
        this.context = context;
        ArrayList<DiaryNote> list = loadPendingNotes();
        for (int i = 0; i < list.size(); i ++) {
            sendNote(list.get(i));
        }
    }

}
