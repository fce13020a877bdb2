package ru.aldevo.model;

/**
 * One chat topic of the topics list, kept as: prefix = id, suffix = name, label = description,
 * minutes = count_unread, hours = count_views_all, ticks = count_subscribers, seconds = is_notify.
 */
public class ChatTopic {
    private int minutes;
    private int seconds;
    private int ticks;
    private String prefix;
    private int hours;
    private String suffix;
    private String label;

    public int getMinutes() {
        return this.minutes;
    }


    public void setMinutes(int mins) {
        this.minutes = mins;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTicks() {
        return this.ticks;
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    public void setPrefix(String p) {
        this.prefix = p;
    }

    public int getHours() {
        return this.hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setSuffix(String s) {
        this.suffix = s;
    }

    public String getLabel() {
        return this.label;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getPrefix() {
        return this.prefix;
    }


    public String getSuffix() {
        return this.suffix;
    }

    public int getSeconds() {
        return this.seconds;
    }
}
