/*
 * Mirrors the server's event groups and event templates into the local events_groups and
 * events_templates tables. sync opens the database and stores it in fields that every helper uses,
 * so the helpers work only while sync runs. It fetches one JSON reply filtered by the newest local
 * date_edit of each table, then applies a delete or an upsert for every row inside one
 * transaction. A JSON problem anywhere rolls back the whole batch. A database error on a single
 * row is only logged and does not stop the commit.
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

public class EventGroupsDownload {
    /**
     * Used only by the debug lines in the two delete helpers; the other logs use the class name.
     */
    private String LOG_TAG = "GetEventsMy";
    /**
     * Set by sync from the helper and closed at its end; every private method needs it open.
     */
    private SQLiteDatabase database;
    private BabyDatabase dbHelper;
    private Context context;

    /**
     * Получаем данные с сервера
     */
    private String fetchGroupsJson()
    {
        // Stays "" when any step fails. sync then cannot parse it, so nothing is committed.
        String json = "";

        try
        {
            // The last_edit values come from the local max date_edit, so the server sends only
            // rows edited after them. They read the database, so sync must open it before
            // calling this. Only the dates arrive pre-escaped; the other parameters are appended
            // as is.
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(AppHelper.getServerUrl(context)+"get_events_my.php"+
                    "?account="+ AppHelper.getAccount(context) +
                    "&code="+AppHelper.getAccountCode(context) +
                    "&locale="+AppHelper.language+
                    "&version="+AppHelper.getVersion()+
                    "&last_edit_groups="+ lastGroupEdit()+
                    "&last_edit_templates="+ lastTemplateEdit()
            ).openConnection();
            // The read timeout of 10 seconds applies to each blocking read, not to the whole
            // download.
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(AppHelper.connectTimeout);
            urlConnection.connect();

            // An HTTP error status makes this throw, leaving json empty.
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined with no separator, which is harmless for JSON because line
                // breaks there are only whitespace.
                buffer.append(line);
            }
            reader.close();
            json = buffer.toString();

        }

        catch(Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Upserts one group by id with two statements: an existence query, then an update or an
     * insert. Re-sending the same id therefore overwrites the row instead of duplicating it.
     */
    private void saveGroup(String id, String name, String description, String lang, String date_edit, int version)
    {
        ContentValues cv = new ContentValues();

        try {
            cv.put("id", id);
            cv.put("name", name);
            cv.put("description", description);
            cv.put("lang", lang);
            cv.put("date_edit", date_edit);
            cv.put("version", version);


            if (groupExists(id)) {
                database.update("events_groups", cv, "id=?", new String[]{id});
            }
            else {
                database.insert("events_groups", null, cv);
            }

            cv.clear();
        } catch (SQLiteException e) {
            // A failed row is logged and skipped, the loop in sync goes on, and the transaction
            // can still commit without it.
            Log.e(EventGroupsDownload.class.getSimpleName(), "Could not execute the query");
        }
    }

    /**
     * Same upsert pattern as saveGroup; id_group receives the JSON field named "id_groups".
     */
    private void saveTemplate(String id, String id_group, String action, int month, String date_edit, int version)
    {
        ContentValues cv = new ContentValues();

        try {
            cv.put("id", id);
            cv.put("id_group", id_group);
            cv.put("action", action);
            cv.put("month", month);
            cv.put("date_edit", date_edit);
            cv.put("version", version);


            if (templateExists(id)) {
                database.update("events_templates", cv, "id=?", new String[]{id});
            }
            else {
                database.insert("events_templates", null, cv);
            }

            cv.clear();
        } catch (SQLiteException e) {
            Log.e(EventGroupsDownload.class.getSimpleName(), "Could not execute the query");
        }
    }



    /**
     * Returns the newest date_edit in events_groups, ready for a URL. When the table is empty, max
     * yields NULL and coalesce supplies the fixed start date, so the first sync asks for
     * everything after it. Spaces become %20, so a stored value such as "day time" is sent as
     * "day%20time". On a query error the result is "", and the parameter goes out empty.
     */
    private String lastGroupEdit()
    {
        String date_edit = "";
        String query;
        Cursor c = null;

        try {
            query = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "events_groups";
            c = database.rawQuery(query, null);
            if(c != null && c.moveToFirst()) {
                // The column is looked up by its alias from the select.
                date_edit = c.getString(c.getColumnIndex("date_edit"));
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        }  finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return  date_edit;
    }

    /**
     * Same as lastGroupEdit, but for events_templates.
     */
    private String lastTemplateEdit()
    {
        String date_edit = "";
        String query;
        Cursor c = null;

        try {
            query = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "events_templates";
            c = database.rawQuery(query, null);
            if(c != null && c.moveToFirst()) {
                date_edit = c.getString(c.getColumnIndex("date_edit"));
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open query");
        }  finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return  date_edit;
    }

    /**
     * Removes the group row by id; an id that is not stored matches no rows and causes no error.
     */
    private void deleteGroup(String id)
    {
        try {
            database.delete("events_groups", "id=?", new String[]{id});
            Log.d(LOG_TAG, "delete "+"events_groups");
        }
        catch (SQLiteException e) {
            Log.e(EventGroupsDownload.class.getSimpleName(), "Could not execute the query");
        }

    }

    private void deleteTemplate(String id)
    {
        try {
            database.delete("events_templates", "id=?", new String[]{id});
            Log.d(LOG_TAG, "delete "+"events_templates");
        }
        catch (SQLiteException e) {
            Log.e(EventGroupsDownload.class.getSimpleName(), "Could not execute the query");
        }

    }

    /**
     * True when at least one row has this id. The second moveToFirst only repeats the true result
     * already checked.
     */
    private Boolean groupExists(String id) {
        Boolean ret = false;
        Cursor c = null;

        try {
            c = database.rawQuery("select id from events_groups where id=?", new String[]{id});

            if(c != null && c.moveToFirst())
                ret = c.moveToFirst();
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return ret;
    }

    private Boolean templateExists(String id) {
        Boolean ret = false;
        Cursor c = null;

        try {
            c = database.rawQuery("select id from events_templates where id=?", new String[]{id});

            if(c != null && c.moveToFirst())
                ret = c.moveToFirst();
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return ret;
    }


    /**
     * Cинхронизируем баз данных с сервисом
     */
    public void sync(Context context) {
        // Kept in a field because fetchGroupsJson reads it through AppHelper.
        this.context = context;
        String json = "";


        //открываем БД
        dbHelper = new BabyDatabase(this.context);
        // Opening must come before fetchGroupsJson, because the last-edit queries run on this
        // database.
        dbHelper.open();
        database = dbHelper.db;


        // The network fetch runs before the transaction begins, so no transaction is held open
        // while waiting on the server.
        json = fetchGroupsJson();

        database.beginTransaction();
        try
        {
            // An empty json string, meaning the fetch failed, throws JSONException here, so
            // nothing is committed.
            JSONObject dataJsonObj = new JSONObject(json);
            JSONArray groups = dataJsonObj.getJSONArray("events_groups");
            for (int i = 0; i< groups.length(); i++)
            {
                JSONObject group = groups.getJSONObject(i);
                // getString turns a numeric 1 into "1" as well, so either form marks a delete; any
                // other value upserts.
                if (group.getString("del").equals("1")) {
                    deleteGroup(group.getString("id"));
                }
                else {
                    // A missing key, or a version that is not an integer, throws and aborts the
                    // whole sync, including rows already applied.
                    saveGroup(
                            group.getString("id"),
                            group.getString("name"),
                            group.getString("description"),
                            group.getString("lang"),
                            group.getString("date_edit"),
                            group.getInt("version")
                    );
                }

            }

            // Groups are applied before templates. A reply without "events_templates" still
            // throws, which also discards the group changes.
            JSONArray templates = dataJsonObj.getJSONArray("events_templates");
            for (int i = 0; i< templates.length(); i++)
            {
                JSONObject template = templates.getJSONObject(i);
                if (template.getString("del").equals("1")) {
                    deleteTemplate(template.getString("id"));
                }
                else {
                    saveTemplate(
                            template.getString("id"),
                            template.getString("id_groups"),
                            template.getString("action"),
                            template.getInt("month"),
                            template.getString("date_edit"),
                            template.getInt("version")
                    );
                }

            }

            // Reached only when both arrays were processed without a JSON error.
            database.setTransactionSuccessful();

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls
            // back.
            database.endTransaction();
        }

        // The fields keep pointing at the closed database, so helpers must not be called again
        // until the next sync reopens it.
        database.close();
        dbHelper.close();


    }
}
