/*
 * Process-wide entry point for the stopwatch. init must run once before any other method, because
 * controller and config stay null until then and the other methods dereference them. Each
 * operation checks the main thread through AppHelper, applies one transition to the current
 * Stopwatch and passes the result to the controller, which persists it, notifies listeners and
 * refreshes the notification. setActive switches the app-visible flag, so the notification shows
 * only while the app is not visible.
 */
package ru.aldevo.model;

import android.content.Context;

import ru.aldevo.listener.ItemPairConsumer;
import ru.aldevo.util.AppHelper;

/**
 * Represents the stopwatch singleton that controls the stopwatch
 * functionality inside of this app. All operations and its
 * associated state should be managed by this class.
 */
public final class StopwatchManager {
    private static final StopwatchManager instance = new StopwatchManager();
    private Context appContext;
    private StopwatchController controller;
    private NotificationConfig config;

    private StopwatchManager() {
        // Prevent instantiation
    }

    public static StopwatchManager getInstance() {
        return instance;
    }

    public Stopwatch getState() {
        AppHelper.checkMainThread();
        return controller.getState();
    }

    public Stopwatch setSide(Stopwatch.Side side) {
        AppHelper.checkMainThread();
        Stopwatch state;
        switch (side) {
            case LEFT:
                state = controller.setState(getState().startLeft());
                break;
            case RIGHT:
                state = controller.setState(getState().startRight());
                break;
            default:
                // Side.NONE reaches start(), which keeps the current side rather than clearing it
                // to NONE.
                return start();
        }
        return state;
    }

    public void init(Context context) {
        if (appContext != null) {
            // A second init throws. Keeping the application context means the controller and its
            // receiver hold no activity.
            throw new IllegalStateException("context has already been set");
        }
        appContext = context.getApplicationContext();
        config = new NotificationConfig();
        controller = new StopwatchController(appContext, config);
    }

    public void addListener(ItemPairConsumer listener) {
        AppHelper.checkMainThread();
        controller.addListener(listener);
    }

    public void setActive(boolean enabled) {
        AppHelper.checkMainThread();
        // Acts only when the flag changes, so repeated calls with the same value leave the
        // notification alone.
        if (config.isAppVisible() != enabled) {
            config.setAppVisible(enabled);
            controller.updateNotification();
        }
    }

    public Stopwatch pause() {
        AppHelper.checkMainThread();
        return controller.setState(getState().pause());
    }

    public void removeListener(ItemPairConsumer listener) {
        AppHelper.checkMainThread();
        controller.removeListener(listener);
    }

    public Stopwatch reset() {
        AppHelper.checkMainThread();
        return controller.setState(getState().reset());
    }

    public Stopwatch start() {
        AppHelper.checkMainThread();
        return controller.setState(getState().start());
    }

    public Stopwatch stop() {
        AppHelper.checkMainThread();
        return controller.setState(getState().stop());
    }

}
