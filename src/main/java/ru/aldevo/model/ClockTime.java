package ru.aldevo.model;

/**
 * Mutable holder for a time split into hours, minutes, seconds and ticks, with optional prefix,
 * suffix and label text. There are no range checks: minutes set to 75 stay 75 and are not carried
 * into hours.
 */
public class ClockTime {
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
