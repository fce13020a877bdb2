/*
 * Builds the stopwatch notification for StopwatchController through its NotificationFactory
 * interface. A collapsed and an expanded custom view both show a chronometer counted from the same
 * base, and tapping either opens the stopwatch screen through HandleApiCalls. The expanded view
 * carries buttons whose pending intents send start, stop or change actions to StopwatchService,
 * and dismissing the notification sends a reset. Ongoing and auto-cancel follow the running and
 * reset state.
 */
package ru.aldevo.notification2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ru.aldevo.HandleApiCalls;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.NotificationConfig;
import ru.aldevo.model.Stopwatch;
import ru.aldevo.model.StopwatchController;
import ru.aldevo.util.AppHelper;
import ru.aldevo.stopwatch.StopwatchService;

public class StopwatchNotificationBuilder implements StopwatchController.NotificationFactory {

    /**
     * Every action goes to StopwatchService with the same extras; because the action is part of
     * intent matching, the four actions yield four distinct pending intents.
     */
    private PendingIntent createActionIntent(Context context, String action) {
        Intent it = new Intent(context, StopwatchService.class).setAction(action);
        it.putExtra("ru.aldevo.aldevo.extra.EVENT_LABEL", R.string.label_notification);
        it.putExtra("stopwatch_notify_others", true);
        return AppHelper.createServicePendingIntent(context, it);
    }

    private static void setStartDrawable(RemoteViews views, int viewId, int drawableId) {
        // The relative call puts the icon on the start side, which follows layout direction; below
        // API 16 the button gets no icon here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            views.setTextViewCompoundDrawablesRelative(viewId, drawableId, 0, 0, 0);
        }
    }

    private void bindButton(RemoteViews view, int id, int drawableId, PendingIntent intent) {
        // Text is emptied so the button shows only its icon.
        view.setTextViewText(id, "");
        setStartDrawable(view, id, drawableId);
        view.setOnClickPendingIntent(id, intent);
    }

    @Override
    public Notification create(Context context, NotificationConfig config, Stopwatch stopwatch) {
        // The tap intent fires on every tap. FLAG_UPDATE_CURRENT replaces the extras of a matching
        // existing intent.
        PendingIntent viewIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, HandleApiCalls.class)
                		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("ru.aldevo.aldevo.action.SHOW_STOPWATCH")
                        .putExtra("ru.aldevo.aldevo.extra.EVENT_LABEL", R.string.label_notification),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Stopwatch.Side side = stopwatch.getSide();

        boolean hasSide = side != Stopwatch.Side.NONE;
        boolean running = stopwatch.isRunning();
        final String packageName = context.getPackageName();
        // Chronometer shows elapsed realtime minus base, so subtracting the elapsed time makes it
        // start at that value. With 90,000 ms elapsed it shows 01:30, counting on if running and
        // frozen otherwise. Both views use this base, so they agree.
        long base = SystemClock.elapsedRealtime() - stopwatch.getElapsedTime();
        RemoteViews bigView = new RemoteViews(packageName, R.layout.stopwatch_notif_expanded);
        bigView.setChronometer(R.id.swn_expanded_chronometer, base, null, running);
        bigView.setOnClickPendingIntent(R.id.swn_expanded_hitspace, viewIntent);
        bigView.setImageViewResource(R.id.notification_icon, R.drawable.stat_notify_stopwatch);

        RemoteViews smallView = new RemoteViews(packageName, R.layout.stopwatch_notif_collapsed);
        smallView.setChronometer(R.id.swn_collapsed_chronometer, base, null, running);
        smallView.setOnClickPendingIntent(R.id.swn_collapsed_hitspace, viewIntent);
        smallView.setImageViewResource(R.id.notification_icon, R.drawable.stat_notify_stopwatch);

        PendingIntent playIntent = createActionIntent(context, "ru.aldevo.aldevo.action.START_STOPWATCH");
        PendingIntent stopIntent = createActionIntent(context, "ru.aldevo.aldevo.action.STOP_STOPWATCH");
        PendingIntent resetIntent = createActionIntent(context, "ru.aldevo.aldevo.action.RESET_STOPWATCH");
        PendingIntent switchIntent = createActionIntent(context, "ru.aldevo.aldevo.action.CHANGE_STOPWATCH");

        // While running, the active side's button shows stop and sends STOP; while paused, it shows
        // start and sends START, which resumes on that side. The other shows start and sends CHANGE.
        if (hasSide) {
            if (side == Stopwatch.Side.LEFT) {
                bindButton(bigView, R.id.swn_left_button, running ? R.drawable.ic_stop_24dp : R.drawable.ic_start_24dp,
                        running ? stopIntent : playIntent);
                bindButton(bigView, R.id.swn_right_button, R.drawable.ic_start_24dp, switchIntent);
            } else {
                bindButton(bigView, R.id.swn_left_button, R.drawable.ic_start_24dp, switchIntent);
                bindButton(bigView, R.id.swn_right_button, running ? R.drawable.ic_stop_24dp : R.drawable.ic_start_24dp,
                        running ? stopIntent : playIntent);
            }
        } else {
            // With no side, the right button is hidden, but as INVISIBLE rather than GONE it still
            // takes its space; the left one toggles start and stop.
            bigView.setViewVisibility(R.id.swn_right_button, View.INVISIBLE);
            bindButton(bigView, R.id.swn_left_button, running ? R.drawable.ic_stop_24dp : R.drawable.ic_start_24dp,
                    running ? stopIntent : playIntent);
        }

        String channelId = config.getChannelId();

        // The channel is set up before the builder names it in setChannelId below.
        AppHelper.createNotificationChannel(context, channelId, "channelName", "channelName");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setLocalOnly(true);

        // An ongoing notification can't be swiped away, so only a stopped stopwatch can be
        // dismissed, which fires resetIntent through the delete intent. Once reset, auto-cancel
        // removes the notification when it is tapped.
        builder.setOngoing(running);
        builder.setCustomContentView(smallView);
        builder.setAutoCancel(stopwatch.isReset());
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        builder.setSmallIcon(R.drawable.stat_notify_stopwatch);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bl_diary_button_lala));
        builder.setContentTitle(context.getString(R.string.diary_feeding));
        builder.setDeleteIntent(resetIntent);


        builder.setColor(ContextCompat.getColor(context, R.color.notification_default_background));

        builder.setChannelId(channelId);

        Notification notification = builder.build();

        // The expanded layout is assigned on the built notification, while smallView went in
        // through the builder.
        notification.bigContentView = bigView;

        return notification;
    }

}
