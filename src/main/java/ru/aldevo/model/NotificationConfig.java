/*
 * Gives the stopwatch notification a fixed channel id and notification id, and holds the
 * app-visible flag, which only code in this package can change.
 */
package ru.aldevo.model;

public final class NotificationConfig {
    private boolean appVisible;

    public String getChannelId() {
        return "stopwatch_notification";
    }

    public int getNotificationId() {
        return Integer.MAX_VALUE - 1;
    }

    public boolean isAppVisible() {
        return appVisible;
    }

    void setAppVisible(boolean appVisible) {
        this.appVisible = appVisible;
    }
}
