package ru.aldevo.model;

import java.util.ArrayList;

/**
 * One chat message, kept as: startDate = id, endDate = id_user, endTime = nick, leftDuration =
 * account, rightDuration = locality, babyName = date_edit, day = avatar url, week = image url,
 * totalDuration = message, startTime = id_parent, note = parent_nick, mood = parent_message,
 * sideLabel = parent image url, synced = heart, feedCount = likes, restCount = count_answers,
 * leftCount = age, rightCount = is_payed, rightSeconds = is_online, pauseCount = is_present,
 * leftSeconds = is_my, totalSeconds = is_banned, laps = the author's children, finished = highlight
 * once; tag, memo, remark, comment and info are the link preview's title, host, description, image
 * and url. The Integer fields and most Strings stay null until set. finished starts false, and
 * comment, tag, memo, info and remark start as empty strings rather than null.
 */
public class ChatMessage {
    private String note;
    private String mood;
    private String endTime;
    /**
     * getSideLabel and setSideLabel read and write this field.
     */
    private String left;
    private Integer totalSeconds;
    private Integer restCount;
    private boolean finished = false;
    private Integer rightCount;
    private Integer leftSeconds;
    private Integer pauseCount;
    private Integer leftCount;
    private String day;
    private String week;
    private Integer rightSeconds;
    private String startTime;
    /**
     * setLaps stores the given list reference and getLaps returns that same list, so a change made
     * through either reference shows in the record.
     */
    private ArrayList<UserChild> laps;
    private String comment = "";
    private String tag = "";
    private String memo = "";
    private String info = "";
    private String remark = "";



    public String getWeekLabel() {
        return week;
    }

    /**
     * Has no effect; the argument is discarded.
     */
    public void skipCount(Integer ign) {

    }

    public String getSideLabel() {
        return left;
    }

    public boolean isFinished() {
        return finished;
    }



    /**
     * synced is a Boolean that stays null until set. Unboxing isSynced() before any setSynced call
     * throws NullPointerException.
     */
    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public void setLeftCount(Integer k) {
        this.leftCount = k;
    }

    public void setLaps(ArrayList<UserChild> marks) {
        this.laps = marks;
    }

    public void setFinished(boolean b) {
        this.finished = b;
    }

    public Integer getLeftCount() {
        return this.leftCount;
    }

    public void setRestCount(Integer c) {
        this.restCount = c;
    }

    public void setDay(String txt) {
        this.day = txt;
    }

    public Integer getRestCount() {
        return this.restCount;
    }

    public void setTotalSeconds(Integer num) {
        this.totalSeconds = num;
    }

    public void setBabyName(String name) {
        this.babyName = name;
    }

    public String getDayLabel() {
        return this.day;
    }


    public void setStartDate(String date) {
        this.startDate = date;
    }

    public Integer getTotalSeconds() {
        return this.totalSeconds;
    }

    public void setFeedCount(Integer c) {
        this.feedCount = c;
    }

    public void setStartTime(String time) {
        this.startTime = time;
    }

    public ArrayList<UserChild> getLaps() {
        return this.laps;
    }

    /**
     * Has no effect; the argument is discarded.
     */
    public void skipCounter(Integer counter) {

    }

    public void setEndDate(String date) {
        this.endDate = date;
    }

    public String getBabyName() {
        return this.babyName;
    }

    public void setLeftSeconds(Integer secs) {
        this.leftSeconds = secs;
    }

    public void setRightDuration(String rightDuration) {
        this.rightDuration = rightDuration;
    }

    public Boolean isSynced() {
        return this.synced;
    }

    public void setRightSeconds(Integer secs) {
        this.rightSeconds = secs;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setPauseCount(Integer c) {
        this.pauseCount = c;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setRightCount(Integer k) {
        this.rightCount = k;
    }

    public void setEndTime(String time) {
        this.endTime = time;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public void setNote(String text) {
        this.note = text;
    }

    public Integer getFeedCount() {
        return this.feedCount;
    }

    public void setRemark(String remarkText) {
        this.remark = remarkText;
    }

    public String getRightDuration() {
        return this.rightDuration;
    }

    public void setMemo(String memoText) {
        this.memo = memoText;
    }

    public String getTotalDuration() {
        return this.totalDuration;
    }

    public void setComment(String c) {
        this.comment = c;
    }

    public String getMood() {
        return this.mood;
    }

    public void setTag(String tagText) {
        this.tag = tagText;
    }

    public Integer getLeftSeconds() {
        return this.leftSeconds;
    }

    public void setInfo(String infoText) {
        this.info = infoText;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setWeek(String weekLabel) {
        this.week = weekLabel;
    }

    public String getNote() {
        return this.note;
    }

    public void setSideLabel(String sideText) {
        this.left = sideText;
    }

    public Integer getRightSeconds() {
        return this.rightSeconds;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getMemo() {
        return this.memo;
    }

    public String getComment() {
        return this.comment;
    }

    public String getTag() {
        return this.tag;
    }

    public String getInfo() {
        return this.info;
    }

    public Integer getPauseCount() {
        return this.pauseCount;
    }

    public Integer getRightCount() {
        return this.rightCount;
    }

    /**
     * These fields are declared below the accessors that use them. Their position has no effect,
     * and all of them start null.
     */
    private Boolean synced;
    private Integer feedCount;
    private String rightDuration;
    private String totalDuration;
    private String leftDuration;
    private String babyName;

    public void setLeftDuration(String dur) {
        this.leftDuration = dur;
    }

    public String getLeftDuration() {
        return this.leftDuration;
    }

    private String startDate;
    private String endDate;
}
