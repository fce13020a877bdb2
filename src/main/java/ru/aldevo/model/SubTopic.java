package ru.aldevo.model;

/**
 * One subtopic of the chat, kept as: nameText = id, labelText = name, timeText = description,
 * leftMinutes = count_unread, pauseMinutes = count_views_all, sessionCount = count_subscribers,
 * restMinutes = count_all, rightMinutes = is_notify, dateText = avatar, noteText = nick,
 * userId = id_user, peakCount = is_my, averageMinutes = is_pro, dayCount = v1, ageDays = v2,
 * totalMinutes = last_id. The int fields default to 0 and the String fields to null.
 */
public class SubTopic {
    private int peakCount;
    private int userId;
    private String noteText;
    private int dayCount;
    private int pauseMinutes;
    private int sessionCount;
    private int averageMinutes;
    private int ageDays;
    private int leftMinutes;
    private String timeText;
    private int rightMinutes;
    private int totalMinutes;
    private String dateText;
    private String labelText;
    private int restMinutes;
    private String nameText;

    public String getDateText() {
        return this.dateText;
    }

    public void setLeftMinutes(int mins) {
        this.leftMinutes = mins;
    }

    /**
     * Takes an Integer but stores it in an int field. Passing null throws NullPointerException
     * during unboxing.
     */
    public void setPeakCount(Integer count) {
        this.peakCount = count;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public int getLeftMinutes() {
        return this.leftMinutes;
    }

    public void setRestMinutes(int mins) {
        this.restMinutes = mins;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getRestMinutes() {
        return this.restMinutes;
    }

    public void setSessionCount(int count) {
        this.sessionCount = count;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public int getSessionCount() {
        return this.sessionCount;
    }

    public void setPauseMinutes(int mins) {
        this.pauseMinutes = mins;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public int getPauseMinutes() {
        return this.pauseMinutes;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getTimeText() {
        return this.timeText;
    }

    public void setAverageMinutes(int mins) {
        this.averageMinutes = mins;
    }

    public String getNameText() {
        return this.nameText;
    }

    public void setTotalMinutes(int mins) {
        this.totalMinutes = mins;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setRightMinutes(int mins) {
        this.rightMinutes = mins;
    }

    public int getAverageMinutes() {
        return this.averageMinutes;
    }

    public void setAgeDays(int ageDays) {
        this.ageDays = ageDays;
    }

    public int getTotalMinutes() {
        return this.totalMinutes;
    }

    public void setDayCount(int count) {
        this.dayCount = count;
    }

    /**
     * Boxes the int field on return, so this never returns null even though the return type is
     * Integer.
     */
    public Integer getPeakCount() {
        return this.peakCount;
    }

    public String getLabelText() {
        return this.labelText;
    }

    public String getNoteText() {
        return this.noteText;
    }

    public int getRightMinutes() {
        return this.rightMinutes;
    }

    public int getAgeDays() {
        return this.ageDays;
    }

    public int getDayCount() {
        return this.dayCount;
    }

}
