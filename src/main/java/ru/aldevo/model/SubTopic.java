/*
 * Mutable holder for one chat subtopic: setters store a value and getters return it, with no
 * checks or links between fields. countUnread, countAll, countSubscribers and countViewsAll are
 * separate numbers, and nothing here keeps one within another. Unlike ChatMessage, userId is an
 * int while id stays a String.
 */
package ru.aldevo.model;

/**
 * One subtopic of the chat. The is* fields hold 1 for yes; v1 and v2 are the topic's two variant
 * flags. The int fields default to 0 and the String fields to null.
 */
public class SubTopic {
    /**
     * An int, so a null passed to setIsMy throws NullPointerException while unboxing. getIsMy
     * boxes the value again and never returns null.
     */
    private int isMy;
    private int userId;
    private String nick;
    private int v1;
    private int countViewsAll;
    private int countSubscribers;
    private int isPro;
    private int v2;
    private int countUnread;
    private String description;
    private int isNotify;
    /**
     * 0 until setLastId is called, which callers cannot tell apart from a stored 0.
     */
    private int lastId;
    private String avatar;
    private String name;
    private int countAll;
    /**
     * The only field kept as a String besides nick, description, avatar and name; null until set.
     */
    private String id;

    public String getAvatar() {
        return this.avatar;
    }

    public void setCountUnread(int countUnread) {
        this.countUnread = countUnread;
    }

    public void setIsMy(Integer isMy) {
        this.isMy = isMy;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCountUnread() {
        return this.countUnread;
    }

    public void setCountAll(int countAll) {
        this.countAll = countAll;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCountAll() {
        return this.countAll;
    }

    public void setCountSubscribers(int count) {
        this.countSubscribers = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCountSubscribers() {
        return this.countSubscribers;
    }

    public void setCountViewsAll(int countViewsAll) {
        this.countViewsAll = countViewsAll;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCountViewsAll() {
        return this.countViewsAll;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDescription() {
        return this.description;
    }

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }

    public String getId() {
        return this.id;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setIsNotify(int isNotify) {
        this.isNotify = isNotify;
    }

    public int getIsPro() {
        return this.isPro;
    }

    public void setV2(int v2) {
        this.v2 = v2;
    }

    public int getLastId() {
        return this.lastId;
    }

    public void setV1(int v1) {
        this.v1 = v1;
    }

    /**
     * Returns Integer although the field is an int, so the result is never null.
     */
    public Integer getIsMy() {
        return this.isMy;
    }

    public String getName() {
        return this.name;
    }

    public String getNick() {
        return this.nick;
    }

    public int getIsNotify() {
        return this.isNotify;
    }

    public int getV2() {
        return this.v2;
    }

    public int getV1() {
        return this.v1;
    }

}
