package ru.aldevo.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.diary.DiaryNotesActivity;
import ru.aldevo.util.AppHelper;

/**
 * Reminder of a diary note: an alarm at the note's date and time ("yyyy-MM-dd HH:mm"), which posts
 * a notification with the note's text that opens the notes screen, unless the note is deleted by
 * then. One alarm per note id (the local one); setting it again moves it.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "notes_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        String noteId = intent.getStringExtra("note_id");
        String description = intent.getStringExtra("description");

        // A note deleted since (here, or on another device through NotesDownload) reminds of nothing.
        BabyDatabase db = new BabyDatabase(context);
        db.open();
        long kept = DatabaseUtils.longForQuery(db.db, "select count(*) from notes where id=? and del=0", new String[]{noteId});
        db.close();
        if (kept == 0) {
            return;
        }

        AppHelper.createNotificationChannel(context, CHANNEL_ID, context.getString(R.string.app_name), context.getString(R.string.app_name));

        Intent notesIntent = new Intent(context, DiaryNotesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, noteId.hashCode(), notesIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(description)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(noteId.hashCode(), builder.build());
    }

    /**
     * Sets the reminder of note noteId at dateTime. A date that cannot be read, or a time already
     * past, sets nothing.
     */
    public void setAlarm(Context context, String dateTime, String noteId, String description) {
        long time;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
            time = date.getTime();
        } catch (ParseException e) {
            Log.d("AlarmReceiver", "no reminder for note " + noteId + ": date '" + dateTime + "'");
            return;
        }
        if (time <= System.currentTimeMillis()) {
            return;
        }

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class)
                .putExtra("note_id", noteId)
                .putExtra("description", description);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noteId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * The same as setAlarm.
     */
    public void schedule(Context context, String dateTime, String noteId, String description) {
        setAlarm(context, dateTime, noteId, description);
    }
}
