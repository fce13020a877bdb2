/*
 * Pushes locally edited teeth records to the server one at a time. sync stores the context, then
 * loadPendingTeeth collects each teeth row whose date_edit is null, along with its child's server
 * id, and sendTooth posts each row to reg_tooth.php. When the server answers with JSON,
 * markTeethSynced writes the returned id_server and date_edit back, which takes the row out of the
 * pending set. On an empty reply or any failure the row keeps a null date_edit and is sent again
 * on the next sync.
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
import ru.aldevo.model.Tooth;
import ru.aldevo.util.AppHelper;

/**
 * Sync teeth from sqlite to server
 */
public class TeethUpload {
    /**
     * Shared by both database helpers and the request builder; it is only valid after sync has set
     * it.
     */
    private Context context;

    /**
     * Prepare teeth
     */
    private ArrayList<Tooth> loadPendingTeeth(){
        ArrayList<Tooth> records = new ArrayList<Tooth>();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;

        Cursor c = null;

        try{
            // The inner join drops teeth whose child has no children row; coalesce turns a null
            // date into an empty string, so dt is never null.
            String sql = "select n.*, coalesce(n.date,'') as dt, c.id_server as id_children_server " +
                    "from " + "teeth" + " n " +
                    "join " + "children" + " c on c.id=n.id_children " +
                    "where n.date_edit is null";

            c = db.rawQuery(sql, null);

            // Looping through all rows and adding to list
            if (c != null && c.moveToFirst()) {
                do {
                    String id = c.getString(c.getColumnIndex("id"));
                    String date = c.getString(c.getColumnIndex("dt"));
                    String desc = c.getString(c.getColumnIndex("description"));
                    int del = c.getInt(c.getColumnIndex("del"));
                    String dateEdit = c.getString(c.getColumnIndex("date_edit"));
                    int idChildrenServer = c.getInt(c.getColumnIndex("id_children_server"));
                    int idServer = c.getInt(c.getColumnIndex("id_server"));
                    Tooth record = new Tooth(id, date, desc, del, dateEdit, idChildrenServer, idServer, "");
                    records.add(record);
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // Each helper opens its own BabyDatabase and closes it in finally, so no connection
            // outlives a single call, even after a failed query.
            db.close();
            helper.close();
        }

        return records;
    }

    /**
     * Mark teeth as synced
     */
    private void markTeethSynced(String teethId, String idServer, String dateEdit, int idChildrenServer){
        ContentValues cv = new ContentValues();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;

        try{
            // A non-null date_edit is what removes the row from the pending query on later syncs.
            cv.put("id_server", idServer);
            cv.put("date_edit", dateEdit);
            // teeth.id is the tooth number, the same for every child, so the child is matched too.
            db.update("teeth", cv, "id=? and id_children in (select id from children where id_server=?)", new String[]{teethId, Integer.toString(idChildrenServer)});
            cv.clear();
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Sync tooth to server
     */
    private void sendTooth(Tooth record){
        String params = "account=" + AppHelper.getAccount(context);
        params += "&code=" + AppHelper.getAndroidId(context);
        params += "&id=" + record.id;
        params += "&description=" + AppHelper.urlEncode(record.description);
        params += "&date=" + record.date;
        params += "&del=" + record.del;
        params += "&date_edit=" + record.dateEdit;
        params += "&id_children=" + record.idChildren;
        params += "&id_server=" + record.idServer;
        // Spaces in the unencoded values, such as the dates, become %20 so the URL can be built;
        // other characters in them pass through unchanged.
        params = params.replace(" ", "%20");

        HttpsURLConnection urlConnection;
        try {
            String apiUrl = AppHelper.getApiUrl(context);
            URL url = new URL(apiUrl + "reg_tooth.php?" + params);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(AppHelper.shortTimeout);
            urlConnection.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.flush();

            BufferedReader bReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer json = new StringBuffer();
            String tmp;
            while ((tmp = bReader.readLine()) != null) {
                json.append(tmp);
                System.out.println(tmp);
            }

            wr.close();
            bReader.close();

            String data = json.toString();

            if (!data.equals("")){
                JSONObject result = new JSONObject(data);
                String id = result.getString("id");
                String id_server = result.getString("id_server");
                String date_edit = result.getString("date_edit");

                // The update uses the id echoed by the server but the child id from the local
                // record. A reply missing any of the three keys throws JSONException, which is
                // caught below and leaves the row pending.
                markTeethSynced(id, id_server, date_edit, record.idChildren);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sync teeth to server
     */
    public void sync(Context context) {

        // Must be set first, because loadPendingTeeth and markTeethSynced open the database
        // through this field.
        this.context = context;

        // Get pending teeth
        ArrayList<Tooth> records = loadPendingTeeth();

        // Send records
        for (int i = 0; i < records.size(); i++) {
            // Records are sent one after another on the calling thread, each blocking until its
            // reply, so on Android sync has to run off the main thread.
            sendTooth(records.get(i));
        }
    }

}
