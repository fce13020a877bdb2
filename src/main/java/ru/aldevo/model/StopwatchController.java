/*
 * Owns the current Stopwatch: persists it through StopwatchPrefs, posts or cancels its
 * notification and tells listeners of each change. The state is loaded from preferences on the
 * first getState and cached after that. setState saves and caches the new value, refreshes the
 * notification while the app is not visible, then calls each listener with the old and new values.
 * A receiver registered on the context in the constructor rebuilds the notification on every
 * locale change.
 */
package ru.aldevo.model;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import ru.aldevo.listener.ItemPairConsumer;
import ru.aldevo.notification2.StopwatchNotificationBuilder;

public final class StopwatchController {
    private final androidx.core.app.NotificationManagerCompat notificationManager;
    private final Context context;
    private final NotificationConfig config;
    private NotificationFactory notificationFactory;
    private final BroadcastReceiver localeReceiver = new LocaleReceiver();
    private final List<ItemPairConsumer> listeners = new ArrayList<>();
    private Stopwatch state;

    StopwatchController(Context context, NotificationConfig config) {
        this.context = context;
        this.config = config;
        this.notificationManager = androidx.core.app.NotificationManagerCompat.from(context);
        this.context.registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    private NotificationFactory getNotificationFactory() {
        if (notificationFactory == null) {
            // The builder is created on first use and reused for every notification after that.
            notificationFactory = new StopwatchNotificationBuilder();
        }
        return notificationFactory;
    }

    Stopwatch getState() {
        if (this.state == null) {
            this.state = StopwatchPrefs.loadState(context);
        }
        return this.state;
    }

    Stopwatch setState(Stopwatch state) {
        Stopwatch previousState = getState();
        // A reference comparison. Transitions that change nothing return the same object, so, for
        // example, start() on a running stopwatch saves nothing and calls no listener. A state
        // freshly loaded from preferences is never the shared resetState, so the first reset()
        // after a load does save and notify.
        if (previousState != state) {
            StopwatchPrefs.saveState(context, state);
            // The cache must be set before updateNotification, because that method reads
            // getState(); otherwise it would build the notification from the old state.
            this.state = state;
            if (!config.isAppVisible()) {
                updateNotification();
            }
            // Iterates the live ArrayList, so a listener that adds or removes a listener during
            // accept makes the iterator throw ConcurrentModificationException.
            for (ItemPairConsumer consumer : listeners) {
                consumer.accept(previousState, state);
            }
        }
        return state;
    }

    void addListener(ItemPairConsumer listener) {
        listeners.add(listener);
    }

    /**
     * The notification is cancelled when the stopwatch is reset or stopped, or when
     * config.isAppVisible() is true. Otherwise it is rebuilt and posted under the same id, which
     * replaces any earlier one.
     */
    void updateNotification() {
        Stopwatch state = getState();
        // Reset and stopped states have nothing to show, and a visible app shows the stopwatch
        // itself, so each of these cancels the notification.
        if (state.isReset() || state.isStopped() || config.isAppVisible()) {
            // The stopwatch is in a state where no notification should be displayed.
            notificationManager.cancel(config.getNotificationId());
        } else {
            // The notification is built from the current state on each call; nothing here caches
            // it.
            Notification notification = getNotificationFactory().create(context, config, state);
            notificationManager.notify(config.getNotificationId(), notification);
        }
    }

    void removeListener(ItemPairConsumer listener) {
        listeners.remove(listener);
    }

    public interface NotificationFactory {
        Notification create(Context context, NotificationConfig config, Stopwatch state);
    }

    private final class LocaleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotification();
        }
    }
}
