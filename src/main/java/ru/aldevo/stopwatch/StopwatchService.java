/*
 * Handles stopwatch control intents by mapping each action string to an operation on the shared
 * StopwatchManager singleton, then broadcasting a matching event through StopwatchEvents. When the
 * intent's stopwatch_notify_others extra is true, AppHelper then starts a background user sync.
 * The service keeps no state of its own, since all stopwatch state lives in StopwatchManager, and
 * it returns START_NOT_STICKY on every path.
 */
package ru.aldevo.stopwatch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.Stopwatch;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.notification.StopwatchEvents;
import ru.aldevo.util.AppHelper;

public final class StopwatchService extends Service {

    /**
     * Runs the sync only when the intent flag is true, so callers that leave the extra out never
     * trigger it.
     */
    private void notifyOthers(boolean shouldNotifyOthers) {
        if (shouldNotifyOthers) {
            AppHelper.syncUserInBackground(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through started
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        // An intent without an action does nothing, not even the sync.
        if (action == null) {
            return START_NOT_STICKY;
        }

        // A missing extra reads as false, so no sync happens unless the sender asks for it.
        final boolean shouldNotifyOthers =
                intent.getBooleanExtra("stopwatch_notify_others", false);

        switch (action) {
            case "ru.aldevo.aldevo.action.START_STOPWATCH":
                // A null extra becomes the empty string because a switch on a null String throws
                // NullPointerException. Any value other than left or right, including empty,
                // selects NONE.
                String sideStr = intent.getStringExtra("breast_side");
                if (sideStr == null) {
                    sideStr = "";
                }
                final Stopwatch.Side side;
                switch (sideStr) {
                    case "left":
                        side = Stopwatch.Side.LEFT;
                        break;
                    case "right":
                        side = Stopwatch.Side.RIGHT;
                        break;
                    default:
                        side = Stopwatch.Side.NONE;
                }
                StopwatchManager.getInstance().setSide(side);
                StopwatchEvents.sendStopwatchEvent(R.string.action_start, R.string.label_notification);
                break;

            case "ru.aldevo.aldevo.action.PAUSE_STOPWATCH":
                StopwatchManager.getInstance().pause();
                StopwatchEvents.sendStopwatchEvent(R.string.action_pause, R.string.label_notification);
                break;

            case "ru.aldevo.aldevo.action.RESET_STOPWATCH":
                StopwatchManager.getInstance().reset();
                StopwatchEvents.sendStopwatchEvent(R.string.action_reset, R.string.label_notification);
                break;

            case "ru.aldevo.aldevo.action.STOP_STOPWATCH":
                StopwatchManager.getInstance().stop();
                StopwatchEvents.sendStopwatchEvent(R.string.action_stop, R.string.label_notification);
                break;

            case "ru.aldevo.aldevo.action.CHANGE_STOPWATCH":
                // Stop the current side, then restart on the opposite one
                final Stopwatch.Side previousSide = StopwatchManager.getInstance().getState().getSide();
                StopwatchManager.getInstance().stop();
                StopwatchEvents.sendStopwatchEvent(R.string.action_stop, R.string.label_notification);
                // The sync runs here after the stop event and again at the end of the method after
                // the restart, so a change with the flag set triggers two syncs.
                notifyOthers(shouldNotifyOthers);
                // Only a previous LEFT becomes RIGHT, while RIGHT and NONE both restart on LEFT.
                StopwatchManager.getInstance().setSide(previousSide == Stopwatch.Side.LEFT ?
                        Stopwatch.Side.RIGHT : Stopwatch.Side.LEFT);
                StopwatchEvents.sendStopwatchEvent(R.string.action_start, R.string.label_notification);
                break;
            // Unknown actions return early and skip the sync.
            default: return START_NOT_STICKY;
        }

        notifyOthers(shouldNotifyOthers);
        return START_NOT_STICKY;
    }

}
