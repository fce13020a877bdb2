/*
 * Uploads feedback messages whose date_edit is null to reg_feedback.php and records each server
 * reply locally. sync stores the context, loadPendingFeedback reads the pending rows, and
 * sendFeedback sends each one. On a non-empty reply, markFeedbackSynced updates the feedback row
 * and broadcasts new_message. copyFeedbackToUsers then copies that row's message and date into
 * feedback_users, and a message with an attachment triggers a send_image broadcast. The order
 * matters: the copy reads the feedback row only after the mark has written date_edit and id_user
 * to it.
 */
package ru.aldevo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import ru.aldevo.model.FeedbackMessage;
import ru.aldevo.util.AppHelper;

/**
 * Uploads feedback messages whose date_edit is still null. It announces progress through
 * "ru.aldevo.feedback" broadcasts.
 */
public class FeedbackUpload {
    /**
     * Set by sync; besides database access it is used to send broadcasts, so it must be set before
     * markFeedbackSynced or sendFeedback runs.
     */
    private Context context;

    /**
     * Reads every feedback row with a null date_edit into a new list. On a query error it logs and
     * returns the rows read so far, which may be none.
     */
    private ArrayList<FeedbackMessage> loadPendingFeedback() {
        ArrayList<FeedbackMessage> lst = new ArrayList<FeedbackMessage>();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;
        Cursor cursor = null;

        try {
            lst.clear();
            String sql = "select * from " + "feedback" + " f " +
                    "where f.date_edit is null " +
                    "order by f.date_edit desc";
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // src is kept on the message so sendFeedback can tell whether an image
                    // broadcast must follow the upload.
                    FeedbackMessage message = new FeedbackMessage(
                            cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("message")),
                            cursor.getString(cursor.getColumnIndex("src")),
                            cursor.getString(cursor.getColumnIndex("date_edit")),
                            cursor.getInt(cursor.getColumnIndex("is_admin")),
                            cursor.getInt(cursor.getColumnIndex("id_user")),
                            cursor.getInt(cursor.getColumnIndex("del")));
                    lst.add(message);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            helper.close();
        }
        return lst;
    }

    /**
     * Copies message and date_edit from the feedback row with the given local id into every
     * feedback_users row that has the same id_user. If the id matches no feedback row, or no
     * feedback_users row has that user, nothing changes.
     */
    private void copyFeedbackToUsers(String messageId) {
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;

        try {
            String sql = "select f.* from " + "feedback" + " f where f.id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{messageId});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sql = "update " + "feedback_users" +
                            " set message=?,date_edit=? where id_user=?";
                    // The values come from the row just read, so this must run after
                    // markFeedbackSynced has stored the server's date_edit and id_user on it.
                    db.execSQL(sql, new Object[]{
                            cursor.getString(cursor.getColumnIndex("message")),
                            cursor.getString(cursor.getColumnIndex("date_edit")),
                            cursor.getString(cursor.getColumnIndex("id_user"))});
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.e(FeedbackUpload.class.getSimpleName(), "Could not execute the query");
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Stores the server's id_user, date_edit and id_server on the local feedback row; once
     * date_edit is set, the row drops out of the pending query.
     */
    private void markFeedbackSynced(String id, String idUser, String dateEdit, String idServer) {
        ContentValues contentValues = new ContentValues();
        BabyDatabase helper = new BabyDatabase(context);
        helper.open();
        SQLiteDatabase db = helper.db;
        Log.i("updateMessage", dateEdit);
    
        try {
            contentValues.put("id_user", idUser);
            contentValues.put("date_edit", dateEdit);
            contentValues.put("id_server", idServer);
            db.update("feedback", contentValues, "id=?", new String[]{id});
            contentValues.clear();
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            db.close();
            helper.close();

            // Sent in finally, so listeners get new_message even when the update throws a
            // SQLiteException.
            Intent responseIntent = new Intent("ru.aldevo.feedback");
            responseIntent.putExtra("status", "new_message");
            context.sendBroadcast(responseIntent);
        }
    }

    /**
     * Sends account, device code, pay variant and the message fields as reg_feedback.php query
     * parameters. Only the message text is URL-encoded, and remaining spaces become %20. Any
     * failure before markFeedbackSynced, including a reply missing id, id_user, date_edit or
     * id_server, is printed and leaves the row pending.
     */
    private void sendFeedback(FeedbackMessage message) {
        String params = "account=" + AppHelper.getAccount(context);
        params += "&code=" + AppHelper.getAndroidId(context);
        params += "&version=" + AppHelper.getPayVariant();
        params += "&id=" + message.id;
        params += "&is_admin=" + message.isAdmin;
        params += "&id_user=" + message.idUser;
        params += "&message=" + AppHelper.urlEncode(message.message);
        params = params.replace(" ", "%20");
        try {
            URL url = new URL(AppHelper.getApiUrl(context) + "reg_feedback.php?" + params);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(AppHelper.shortTimeout);
            // setDoOutput turns this into a POST with an empty body; every value is already in the
            // URL.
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

            // An empty reply records nothing, so the message is sent again on the next sync.
            if (!result.equals("")) {
                JSONObject itemJson = new JSONObject(result);

                markFeedbackSynced(itemJson.getString("id"),
                        itemJson.getString("id_user"), itemJson.getString("date_edit"),
                        itemJson.getString("id_server"));
                copyFeedbackToUsers(itemJson.getString("id"));
                
                // An attached image is uploaded separately once the message has a server id
                if (!(AppHelper.firstNonNull(message.src, "")).equals("")) {
                    Intent responseIntent = new Intent("ru.aldevo.feedback");
                    responseIntent.putExtra("status", "send_image");
                    responseIntent.putExtra("id", itemJson.getString("id"));
                    responseIntent.putExtra("id_server", itemJson.getString("id_server"));
                    responseIntent.putExtra("src", message.src);
                    context.sendBroadcast(responseIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads pending messages one at a time on the calling thread; each upload makes its own
     * network call and opens fresh database connections.
     */
    public void sync(Context context) {
        this.context = context;
        ArrayList<FeedbackMessage> list = loadPendingFeedback();
        for (int i = 0; i < list.size(); i ++) {
            sendFeedback(list.get(i));
        }
    }    
}
