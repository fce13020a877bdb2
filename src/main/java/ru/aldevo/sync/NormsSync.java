/*
 * Brings the local norms_groups and norms tables up to date with the server. syncNorms opens the
 * database and asks the server for changes newer than the latest date_edit stored in each table.
 * It then applies the returned groups and norms inside one transaction, deleting rows marked del
 * and inserting or updating the others. The helper methods all use the database field that
 * syncNorms sets, so they work only after it has opened the database. The connection is closed
 * again at the end of each sync.
 */
package ru.aldevo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.db.BabyDatabase;
import ru.aldevo.util.AppHelper;

public class NormsSync {

    private BabyDatabase dbHelper;
    private SQLiteDatabase database;
    private Context context;
    private String tag = "GetNorms";

    /**
     * Returns true when at least one row of norms_groups has the given id, and false when none
     * does or the query fails.
     */
    private Boolean groupExists(String id) {
        Boolean recordExists = false;
        Cursor cursor = null;
        try {
            String sql = "select id from norms_groups where id=?";
            cursor = database.rawQuery(sql, new String[]{id});
            if ((cursor != null) && (cursor.moveToFirst())) {
                if ((cursor != null) && (cursor.moveToFirst())) {
                    recordExists = cursor.moveToFirst();
                }
            }
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "Could not open the query");
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return recordExists;
    }

    /**
     * Builds a GET request carrying the account, device code, pay variant, API version and the two
     * latest edit stamps. It returns the whole body joined without line breaks; any failure leaves
     * the result as the empty string.
     */
    private String downloadNorms() {
        String resp = "";
        try {
            // The edit stamps are read from the local tables, so the database must already be open
            // when this runs.
            String url = AppHelper.getApiUrl(context) + "get_norms.php?account=" + AppHelper.getAccount(context) + "&code=" + AppHelper.getAndroidId(context) + "&version=" + AppHelper.getPayVariant() + "&api_version=3" + "&last_edit_groups=" + getLastGroupEdit() + "&last_edit_norms=" + getLastNormEdit();
            URL getURL = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) getURL.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(10000);
            con.setConnectTimeout(AppHelper.shortTimeout);
            con.connect();
            InputStream is = con.getInputStream();
            StringBuilder sb = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            resp = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Upserts one norm row keyed by id: an existing row is updated in place, otherwise a new one
     * is inserted. A SQLite error is logged and swallowed, so the surrounding sync continues with
     * the next entry.
     */
    private void saveNorm(String id, String id_groups, int month, String date_edit, int version, int sex_, Double rost_min, Double rost_max, Double ves_min, Double ves_max, Double head_min, Double head_max, Double body_min, Double body_max) {
        ContentValues values = new ContentValues();
        try {

            values.put("id", id);
            values.put("id_groups", id_groups);
            values.put("month", month);
            values.put("date_edit", date_edit);
            values.put("version", version);
            values.put("sex", sex_);

            values.put("rost_min", rost_min);
            values.put("rost_max", rost_max);
            values.put("ves_min", ves_min);
            values.put("ves_max", ves_max);
            values.put("head_min", head_min);
            values.put("head_max", head_max);
            values.put("body_min", body_min);
            values.put("body_max", body_max);

            if (normExists(id)) {
                database.update("norms", values, "id=?", new String[]{id});
            } else
                database.insert("norms", null, values);
            values.clear();
        } catch (SQLiteException se) {
            Log.e(NormsSync.class.getSimpleName(), "Could not execute the query");

        }
    }

    /**
     * Upserts one group row keyed by id, in the same way as saveNorm.
     */
    private void saveNormGroup(String id, String name, String description, String lang, String date_edit, int version) {
        ContentValues values = new ContentValues();
        try {

            values.put("id", id);
            values.put("name", name);
            values.put("description", description);
            values.put("lang", lang);
            values.put("date_edit", date_edit);
            int main = 0;
            // Only the group with id "1" is marked as the main one. Every other group is stored
            // with is_main 0, and an update rewrites the flag as well.
            if (id.equals("1")) main = 1;
            values.put("is_main", main);
            values.put("version", version);

            if (groupExists(id)) {
                database.update("norms_groups", values, "id=?", new String[]{id});
            } else
                database.insert("norms_groups", null, values);
            values.clear();
        } catch (SQLiteException se) {
            Log.e(NormsSync.class.getSimpleName(), "Could not execute the query");

        }
    }

    /**
     * Same existence check as groupExists, against the norms table.
     */
    private Boolean normExists(String id) {
        Boolean recordExists = false;
        Cursor cursor = null;
        try {
            String sql = "select id from norms where id=?";
            cursor = database.rawQuery(sql, new String[]{id});
            if ((cursor != null) && (cursor.moveToFirst())) {
                if ((cursor != null) && (cursor.moveToFirst())) {
                    recordExists = cursor.moveToFirst();
                }
            }
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "Could not open the query");
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return recordExists;
    }

    /**
     * Returns the newest date_edit in norms_groups, or a fixed fallback date when the table is
     * empty. Spaces are replaced with %20 so that a stamp made of a date, a space and a time can
     * be appended to the URL as it is. On a query error the result is the empty string.
     */
    private String getLastGroupEdit() {
        String result = "";
        Cursor cursor = null;
        try {
            String sql = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "norms_groups";
            cursor = database.rawQuery(sql, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                result = cursor.getString(cursor.getColumnIndex("date_edit"));
            }
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "Could not execute the query");
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same as getLastGroupEdit, for the norms table.
     */
    private String getLastNormEdit() {
        String result = "";
        Cursor cursor = null;
        try {
            String sql = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "norms";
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

    /**
     * Deletes by id; an id that is not present simply removes nothing. SQLite errors are logged
     * and ignored.
     */
    private void deleteNormGroup(String id) {
        try {
            database.delete("norms_groups", "id=?", new String[]{id});
            Log.d(tag, "delete " + "norms_groups");
        } catch (SQLiteException se) {
            Log.e(NormsSync.class.getSimpleName(), "Could not execute the query");

        }
    }

    private void deleteNorm(String id) {
        try {
            database.delete("norms", "id=?", new String[]{id});
            Log.d(tag, "delete " + "norms");
        } catch (SQLiteException se) {
            Log.e(NormsSync.class.getSimpleName(), "Could not execute the query");

        }
    }


    public void syncNorms(Context context) {
        this.context = context;
        dbHelper = new BabyDatabase(this.context);
        dbHelper.open();
        database = dbHelper.db;

        // The download runs before the transaction begins and needs the database opened above,
        // because the request reads the latest edit stamps from the tables.
        String norms_response = downloadNorms();

        // All deletes and upserts from one response share this transaction, so they are committed
        // together or not at all.
        database.beginTransaction();
        try {
            // An empty or malformed response, including the empty string returned after a failed
            // download, throws JSONException here. The catch then skips setTransactionSuccessful,
            // so endTransaction rolls back and the tables stay unchanged.
            JSONObject jsObj = new JSONObject(norms_response);
            JSONArray groups_jsArray = jsObj.getJSONArray("norms_groups");
            //Insert in local database
            for (int i = 0; groups_jsArray.length() > i; i++) {

                JSONObject entry = groups_jsArray.getJSONObject(i);

                // An entry whose del field is "1" is removed; any other value is treated as an
                // insert or update.
                if (entry.getString("del").equals("1")) {
                    deleteNormGroup(entry.getString("id"));
                } else {
                    saveNormGroup(entry.getString("id"), entry.getString("name"), entry.getString("description"), entry.getString("lang"), entry.getString("date_edit"), entry.getInt("version"));
                }

            }

            // Norms are processed only after every group entry has been applied. A missing key in
            // any entry of either array throws and discards the whole batch.
            JSONArray norms_jsArray = jsObj.getJSONArray("norms");
            //Insert in local database
            for (int i = 0; norms_jsArray.length() > i; i++) {

                JSONObject entry = norms_jsArray.getJSONObject(i);

                if (entry.getString("del").equals("1")) {
                    deleteNorm(entry.getString("id"));
                } else {
                    saveNorm(entry.getString("id"), entry.getString("id_groups"), entry.getInt("month"), entry.getString("date_edit"), entry.getInt("version"), entry.getInt("sex_"), entry.getDouble("rost_min"), entry.getDouble("rost_max"), entry.getDouble("ves_min"), entry.getDouble("ves_max"), entry.getDouble("head_min"), entry.getDouble("head_max"), entry.getDouble("body_min"), entry.getDouble("body_max"));
                }

            }
            // Reached only when every entry parsed. SQLite write errors are caught inside the
            // helpers and do not stop the commit.
            database.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, committing when the transaction was marked successful and
            // rolling back otherwise.
            database.endTransaction();
        }
        //закрываем базу
        database.close();
        dbHelper.close();

    }

}
