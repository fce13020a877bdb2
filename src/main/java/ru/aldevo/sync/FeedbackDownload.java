/*
 * Downloads feedback messages newer than the latest stored one and saves each in the feedback
 * table. For admins it also keeps a per-user summary row in feedback_users. syncFeedback reads the
 * is_admin and first-load preferences, fetches a JSON array and, for each item, copies message,
 * account, userId and isPayed into fields before calling saveFeedback and saveFeedbackUser, which
 * read those fields. After a successful pass with items, ordered broadcasts ask open screens to
 * refresh; when no screen reports itself active, a notification is posted. The first-load flag
 * suppresses duplicate checks and notifications and is cleared after the first successful pass.
 */
package ru.aldevo.sync;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.feedback.FeedbackActivity;
import ru.aldevo.util.AppHelper;

public class FeedbackDownload {
    private SQLiteDatabase database;
    private BabyDatabase dbHelper;
    /**
     * Taken from the "is_admin" preference, stored as the string "1" or "0".
     */
    private Boolean isAdmin;
    /**
     * Null until syncFeedback sets it; saveFeedbackUser unboxes it and needs that value.
     */
    private Boolean isFirstLoad;
    /**
     * Overwritten per item, so after the loop it holds the last item's text, which the
     * notification shows.
     */
    private String message = "";
    private String account = "";
    /**
     * Counts the items in the latest reply, not unread rows in the database.
     */
    private int unreadCount = 0;
    private int userId = 0;
    private int isPayed = 0;
    private Context context;

    /**
     * Looks up the summary row for the current userId field. Because the return sits in finally,
     * any exception from the try is discarded and ret is returned.
     */
    private Boolean feedbackUserExists() {
        Boolean ret = false;
        Cursor c = null;

        try {
            c = database.rawQuery("select id from feedback_users where id_user = "+userId, null);

            if(c != null && c.moveToFirst()) {
                ret = c.moveToFirst();
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return ret;
        }
    }

    /**
     * Checks by the server's message id; like feedbackUserExists, the return in finally discards
     * exceptions.
     */
    private Boolean feedbackExists(String id_server) {
        Boolean ret = false;
        Cursor c = null;
        Log.d("checkFeedback", "id_server= "+id_server);
        try {
            c = database.rawQuery("select id from feedback where id_server = ?", new String[]{id_server});

            if(c != null && c.moveToFirst()) {
                ret = c.moveToFirst();
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open the query");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return ret;
        }
    }


    /**
     * Creates the summary row for userId if missing, then updates it. message and date_edit are
     * bound; the other values are concatenated integers or expressions. cnt grows by one per item
     * on later loads, so three new items from one user add 3, and it is reset to 0 on the first
     * load. del becomes 1 only when the item is flagged deleted during the first load; otherwise
     * it is written as 0.
     */
    private void saveFeedbackUser(String date_edit, int is_payed, int is_feedback_del)
    {
        ContentValues cv;
        Boolean isDel = is_feedback_del == 1;
        String deleted = "0";
        isDel = isDel & isFirstLoad;
        if (isDel)deleted = "1";

        try {
            //если пользователя еще нет, добавим его
            if (!feedbackUserExists()) {
                cv = new ContentValues();
                cv.put("account", account);
                cv.put("id_user", userId);

                database.insert("feedback_users", null, cv);
                cv.clear();
            }

            database.execSQL(
                    "update " + "feedback_users"
                            + " set " +
                            "message=?," +
                            "date_edit=?," +
                            "is_payed=" + is_payed + "," +
                            "cnt = " + ((!isFirstLoad) ? "cnt + 1" : "0") + ", " +
                            "del = " + deleted + " " +
                            "where id_user=" + userId,
                    new Object[]{message, date_edit});
        } catch (SQLiteException e) {
            Log.e(FeedbackDownload.class.getSimpleName(), "Could not execute the query");
        }

    }

    /**
     * apply writes the preference asynchronously, so a read right after may still see the old
     * value in another process.
     */
    private void putPrefBoolean(String key, Boolean val)
    {
        SharedPreferences.Editor ed;
        ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putBoolean(key, val);
        ed.apply();
    }

    /**
     * During the first load no duplicate check is made and every item is inserted. Later loads
     * skip an item whose id_server is already stored, so a repeated reply adds nothing.
     */
    private void saveFeedback(String id_server, String date_edit, Integer is_admin, String src)
    {
        //если загружаем не с нуля, проверим существует ли сообщение
        if (!isFirstLoad) {
            if (feedbackExists(id_server)) {
                return;
            }
        }

        ContentValues cv = new ContentValues();
        try {
            cv.put("message", message);
            cv.put("is_admin", is_admin);
            cv.put("date_edit", date_edit);
            // Taken from the userId field set by the sync loop, not from a parameter.
            cv.put("id_user", userId);
            cv.put("src", src);
            cv.put("id_server", id_server);

            database.insert("feedback", null, cv);
            cv.clear();
        } catch (SQLiteException e) {
            Log.e(FeedbackDownload.class.getSimpleName(), "Could not create or Open the database");
        }

    }


    /**
     * Newest feedback date_edit, URL-ready, with the same empty-table default and %20 replacement
     * as the other last-edit queries. It returns "" on a query error.
     */
    private String lastFeedbackEdit() {
        String date_edit = "";
        String query;
        Cursor c = null;

        try {
            query = "select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + "feedback";
            c = database.rawQuery(query, null);
            if (c != null && c.moveToFirst()) {
                date_edit = c.getString(c.getColumnIndex("date_edit"));
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not open query");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            return date_edit;
        }
    }

    /**
     * Sends an ordered broadcast with an initial result of RESULT_OK. The inner receiver runs
     * last, after every registered receiver has had the chance to set "active" in the result
     * extras. If none sets it, the notification is shown and "is_new_feedback" is stored. For
     * admins, a second ordered broadcast lets an open conversation list refresh; when it is
     * inactive nothing more happens.
     */
    private void broadcastCheckActive()
    {
        //проверим активна ли форма
        Intent intent = new Intent("ru.aldevo.feedback");
        intent.putExtra("status", "check_active");
        intent.putExtra("account", account);
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passing true creates an empty bundle when no receiver supplied one, so "active"
                // defaults to false.
                Bundle results = getResultExtras(true);
                Boolean isActive = results.getBoolean("active", false);
                if (isActive) {
                    // отправляем сообщение в чат
                    Intent chatIntent = new Intent("ru.aldevo.feedback");
                    chatIntent.putExtra("status", "receive_message");
                    FeedbackDownload.this.context.sendBroadcast(chatIntent);
                }
                else {
                    showNotification();
                    putPrefBoolean("is_new_feedback", true);
                }
            }
        }, null, Activity.RESULT_OK, null, null);

        if (isAdmin) {
            //проверим активна ли форма feedbackUsers
            Intent intent2 = new Intent("ru.aldevo.feedbackusers");
            intent2.putExtra("status", "check_active");
            context.sendOrderedBroadcast(intent2, null, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle results = getResultExtras(true);
                    Boolean isActive = results.getBoolean("active", false);
                    if (isActive) {
                        // отправляем сообщение в список переписок
                        Intent listIntent = new Intent("ru.aldevo.feedbackusers");
                        listIntent.putExtra("status", "new_message");
                        FeedbackDownload.this.context.sendBroadcast(listIntent);
                    }
                }
            }, null, Activity.RESULT_OK, null, null);
        }

    }


    // Отображаем уведомление
    private void showNotification() {
        // Returns at once during the first load, so the initial bulk download posts no
        // notification. userId is the request code, so each user gets a distinct pending intent.
        // The title rule differs by role. An admin with exactly one item from a non-empty account
        // sees that account name; other admins see the generic feedback title. Non-admins always
        // see the developers' title.
        if (isFirstLoad) return;
        // настраиваем вызов активити из уведомления
        Intent intent2 = new Intent(context, FeedbackActivity.class);
        intent2.putExtra("id_user", userId);
        intent2.putExtra("account", account);
        intent2.putExtra("is_payed", isPayed);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pintent = PendingIntent.getActivity(
                context,
                userId,
                intent2,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String title = context.getString(R.string.message_from_developers);
        if (isAdmin) {
            if (unreadCount == 1 && !account.equals("")) {
                title = account;
            } else {
                title = context.getString(R.string.Feedback);
            }
        }

        // The channel is created before the notification that names it in setChannelId is posted.
        AppHelper.createNotificationChannel(context, "admin_receive_message", context.getString(R.string.Feedback), context.getString(R.string.Feedback));

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        builder.setSmallIcon(R.drawable.bl_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.bl_logo))
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(unreadCount)
                .setAutoCancel(true)
                .setSound(sound)
                .setChannelId("admin_receive_message")
                .setContentIntent(pintent);

        // Задаеём  notification с помощью билдера
        Notification notify = builder.build();

        // используем NotificationManager, который является системным сервисом
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one.
        manager.notify(0, notify); // первый параметр — идентификатор уведомления

    }


    /**
     * Cинхронизируем базу с сервисом
     */
    public void syncFeedback(Context context) {
        this.context = context;
        String urlParams;
        String result = "";

        //открываем БД
        dbHelper = new BabyDatabase(this.context);
        dbHelper.open();
        database = dbHelper.db;

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
        // A missing preference counts as a non-admin.
        isAdmin = p.getString("is_admin", "0").equals("1");
        // Defaults to true, so the first run on a fresh install counts as the first load.
        isFirstLoad = p.getBoolean("is_first_feedback_loading", true);

        urlParams = "account="+ AppHelper.getAccount(this.context) +
                "&code="+AppHelper.getAccountCode(this.context) +
                "&version="+AppHelper.getVersion() +
                "&last_edit=" + lastFeedbackEdit();


        // The transaction is opened before the network request, so it stays open for the whole
        // download.
        database.beginTransaction();
        try {
            String addr = AppHelper.getServerUrl(this.context)+"get_feedback.php?"+urlParams;
            HttpsURLConnection connection = (HttpsURLConnection) new URL(addr).openConnection();
            connection.setConnectTimeout(AppHelper.connectTimeout);
            // doOutput turns the request into a POST with an empty body; the parameters stay in
            // the URL.
            connection.setDoOutput(true);

            OutputStreamWriter wr =
                    new OutputStreamWriter(connection.getOutputStream());
            wr.flush();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = in.readLine()) != null) {
                sb.append(line);
                System.out.println(line);
            }
            wr.close();
            in.close();
            result = sb.toString();

            // An empty reply commits nothing new and triggers neither the broadcasts nor the
            // notification.
            if (!result.equals("")) {
                JSONArray itemsJson = new JSONArray(result);
                unreadCount = itemsJson.length();
                for (int i = 0; i< itemsJson.length(); i++) {
                    JSONObject itemJson = itemsJson.getJSONObject(i);

                    message = itemJson.getString("message");
                    account = itemJson.getString("account");
                    userId = itemJson.getInt("id_user");
                    // The field name is supplied by AppHelper.getPayedKey rather than written
                    // here.
                    isPayed = itemJson.getInt(AppHelper.getPayedKey());
                    saveFeedback(
                            itemJson.getString("id"),
                            itemJson.getString("date_edit"),
                            itemJson.getInt("is_admin"),
                            itemJson.getString("src")
                    );

                    // Only admins maintain feedback_users, since they see conversations from many
                    // users.
                    if (isAdmin) {
                        saveFeedbackUser(
                                itemJson.getString("date_edit"),
                                isPayed,
                                itemJson.getInt("is_feedback_del")
                        );
                    }

                }
            }

            // Marked successful before the broadcasts, so receivers run only after a fully parsed
            // reply. The commit itself happens in endTransaction.
            database.setTransactionSuccessful();
            if (unreadCount > 0) {
                broadcastCheckActive();
            }
            // Cleared only on success, so a failed first load is retried as a first load next
            // time.
            if (isFirstLoad) {
                putPrefBoolean("is_first_feedback_loading", false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }

        // The fields keep referring to the closed database until the next syncFeedback reopens it.
        database.close();
        dbHelper.close();
    }
}
