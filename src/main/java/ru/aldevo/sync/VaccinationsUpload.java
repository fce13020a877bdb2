/*
 * Pushes the user's planned or given vaccinations from SQLite to the server. sync stores the
 * context used by both database helpers. loadPendingVaccinations reads the rows still to upload,
 * and sendVaccination posts each one in turn to reg_vaccination.php. When the server replies with
 * JSON, markVaccinationSynced stamps the matching vaccinations_users row with the returned
 * date_edit, so later syncs skip it. An empty reply or any exception leaves the row unstamped for
 * the next run.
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
import ru.aldevo.model.Vaccination;
import ru.aldevo.util.AppHelper;

/**
 * Sync vaccinations from sqlite to server
 */

public class VaccinationsUpload {
    private Context context;

    /**
     * Prepare vaccinations
     */
    private ArrayList<Vaccination> loadPendingVaccinations(){
        ArrayList<Vaccination> records = new ArrayList<Vaccination>();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;

        Cursor c = null;

        try{
            // A row is pending when its vaccination is not deleted, its own date_edit is null and
            // at least one of date_plan and date_fact is non-empty. Coalesce counts null as empty,
            // so a row with a null plan date and an empty given date is skipped, while a row with
            // only a plan date is sent.
            String sql = "select v.name, v.tip, v.age, v.days, v.lang, vu.*, c.id_server as id_children_server " +
                    "from " + "vaccinations" + " v " +
                    "join " + "vaccinations_users" + " vu on v.id=vu.id_vacc " +
                    "join " + "children" + " c on c.id=vu.id_children " +
                    "where v.del=0 and vu.date_edit is null and ((coalesce(vu.date_plan,'')<>'') or (coalesce(vu.date_fact,'')<>''))";

            c = db.rawQuery(sql, null);

            // Looping through all rows and adding to list
            if (c != null && c.moveToFirst()) {
                do {
                    // Only name, tip, age, days and lang are selected from vaccinations, so del
                    // and id_children here read the vaccinations_users columns; id_children_server
                    // is the child's server id from the join.
                    Vaccination record = new Vaccination(
                            c.getInt(c.getColumnIndex("id_vacc")),
                            c.getString(c.getColumnIndex("name")),
                            c.getString(c.getColumnIndex("tip")),
                            c.getString(c.getColumnIndex("age")),
                            c.getInt(c.getColumnIndex("days")),
                            c.getString(c.getColumnIndex("date_plan")),
                            c.getString(c.getColumnIndex("date_fact")),
                            c.getInt(c.getColumnIndex("del")),
                            c.getString(c.getColumnIndex("date_edit")),
                            c.getString(c.getColumnIndex("lang")),
                            c.getInt(c.getColumnIndex("id_children")),
                            c.getInt(c.getColumnIndex("id_children_server"))
                    );
                    records.add(record);
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // Cleanup runs in finally whether or not the query failed; after an SQLiteException
            // the returned list holds only the rows read before the failure, often none.
            db.close();
            helper.close();
        }

        return records;
    }

    /**
     * Mark vaccinations as synced
     */
    private void markVaccinationSynced(String id, String idChildren, String dateEdit){
        ContentValues cv = new ContentValues();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;

        try{
            cv.put("date_edit", dateEdit);
            // Only date_edit changes. The vaccination id and local child id from the reply select
            // the row; if they match none, nothing is updated and the row stays pending.
            db.update("vaccinations_users", cv, "id_vacc=? and id_children=?", new String[]{id, idChildren});
            cv.clear();
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not create or Open the database");
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Sync vaccination to server
     */
    private void sendVaccination(Vaccination record){
        String params = "account=" + AppHelper.getAccount(context);
        params += "&code=" + AppHelper.getAndroidId(context);
        params += "&id_vaccination=" + record.id;
        params += "&id_children=" + record.idChildren;
        // Both the local child id and the server child id are sent; the reply must return the
        // local one, since markVaccinationSynced matches it against
        // vaccinations_users.id_children.
        params += "&id_children_server=" + record.idChildrenServer;
        params += "&date_plan=" + record.datePlan;
        params += "&date_fact=" + record.dateFact;
        params += "&del=" + record.del;
        params += "&date_edit=" + record.dateEdit;
        // Spaces in the raw values, such as the dates, become %20; no other escaping is applied to
        // any parameter here.
        params = params.replace(" ", "%20");

        HttpsURLConnection urlConnection;
        try {
            String apiUrl = AppHelper.getApiUrl(context);
            URL url = new URL(apiUrl + "reg_vaccination.php?" + params);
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
                String id_vaccination = result.getString("id_vaccination");
                String id_children = result.getString("id_children");
                String date_edit = result.getString("date_edit");

                // A reply missing any of the three keys throws JSONException, which is caught
                // below, so the row stays pending and is resent on the next sync.
                markVaccinationSynced(id_vaccination, id_children, date_edit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sync vaccinations to server
     */
    public void sync(Context context) {

        // Set before loading, because both database helpers read this field.
        this.context = context;

        // Get pending vaccinations
        ArrayList<Vaccination> records = loadPendingVaccinations();

        // Send records
        for (int i = 0; i < records.size(); i++) {
            // Sent one by one on the calling thread, each blocking on network I/O, so sync has to
            // run off Android's main thread.
            sendVaccination(records.get(i));
        }
    }

}
