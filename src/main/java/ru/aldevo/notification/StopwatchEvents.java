package ru.aldevo.notification;

import android.content.Context;
import android.util.Log;

import ru.aldevo.MyApp;

/**
 * Analytics events of the stopwatch (category "stopwatch"): the action and the label are string
 * resources, reported to the log.
 */
public final class StopwatchEvents {

    private StopwatchEvents() {
    }

    public static void sendStopwatchEvent(int actionRes, int labelRes) {
        Context context = MyApp.getInstance();
        Log.i("Events", "[stopwatch] [" + context.getString(actionRes) + "] [" + context.getString(labelRes) + "]");
    }
}
