/*
 * Holds one chat topic's id, name, description and counters, each in a plain field with its own
 * getter and setter that store and return values unchanged. The ints start at 0 and the Strings at
 * null until set.
 */
package ru.aldevo.model;

/**
 * One chat topic of the topics list. isNotify holds 1 when the topic's notifications are on.
 */
public class ChatTopic {
    private int countUnread;
    private int isNotify;
    private int countSubscribers;
    private String id;
    private int countViewsAll;
    private String name;
    private String description;

    public int getCountUnread() {
        return this.countUnread;
    }


    public void setCountUnread(int countUnread) {
        this.countUnread = countUnread;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCountSubscribers() {
        return this.countSubscribers;
    }

    public void setCountSubscribers(int countSubscribers) {
        this.countSubscribers = countSubscribers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCountViewsAll() {
        return this.countViewsAll;
    }

    public void setCountViewsAll(int countViewsAll) {
        this.countViewsAll = countViewsAll;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Stores any int without checking it. The class comment gives a meaning only to 1.
     */
    public void setIsNotify(int isNotify) {
        this.isNotify = isNotify;
    }

    public String getId() {
        return this.id;
    }


    public String getName() {
        return this.name;
    }

    public int getIsNotify() {
        return this.isNotify;
    }
}
