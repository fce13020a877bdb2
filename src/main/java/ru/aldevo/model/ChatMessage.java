/*
 * Holds one chat message as a mutable bean: each setter stores its argument unchanged and the
 * matching getter returns it, with no checks, copies or conversion between fields. Nothing here
 * ties the fields together, so the parent fields, the link fields and the flags agree only as far
 * as the code that fills them makes them agree. skipCount and skipCounter take a value and drop
 * it, so nothing passed to them is kept.
 */
package ru.aldevo.model;

import java.util.ArrayList;

/**
 * One chat message, with the nick, text and image of the message it answers (the parent fields)
 * and the preview of its first link (the link fields). The is* fields hold 1 for yes; highlighted
 * marks a new message to highlight once. The Integer fields and most Strings stay null until set.
 * highlighted starts false, and the link fields start as empty strings rather than null.
 */
public class ChatMessage {
    private String parentNick;
    private String parentMessage;
    private String nick;
    private String parentImageUrl;
    /**
     * Boxed, so getIsBanned returns null until set. A check such as getIsBanned() == 1 unboxes it
     * and throws NullPointerException on null; the same holds for isPayed, isMy, isPresent,
     * isOnline, age and countAnswers.
     */
    private Integer isBanned;
    /**
     * Stored as given; nothing here links it to the size of children, so the count and the list
     * can differ.
     */
    private Integer countAnswers;
    /**
     * Primitive, so isHighlighted never returns null. Nothing in this class clears it after it is
     * read, so a one-time highlight depends on the caller calling setHighlighted(false).
     */
    private boolean highlighted = false;
    private Integer isPayed;
    private Integer isMy;
    private Integer isPresent;
    private Integer age;
    private String avatar;
    private String imageUrl;
    private Integer isOnline;
    /**
     * A String, unlike the Integer flags; getParentId returns null until setParentId is called.
     */
    private String parentId;
    /**
     * setChildren keeps the given list and getChildren returns that same list, so a change made
     * through either reference shows in the record.
     */
    private ArrayList<UserChild> children;
    /**
     * Because these start as "", the link getters return non-null until a setter is handed null,
     * after which that getter returns null too.
     */
    private String linkImageUrl = "";
    private String linkTitle = "";
    private String linkHost = "";
    private String linkUrl = "";
    private String linkDescription = "";



    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Discards its argument; no field changes, so a count passed here is lost.
     */
    public void skipCount(Integer ign) {

    }

    public String getParentImageUrl() {
        return parentImageUrl;
    }

    public boolean isHighlighted() {
        return highlighted;
    }



    /**
     * liked is a Boolean that stays null until set. Unboxing isLiked() before any setLiked call
     * throws NullPointerException.
     */
    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setChildren(ArrayList<UserChild> children) {
        this.children = children;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public Integer getAge() {
        return this.age;
    }

    public void setCountAnswers(Integer countAnswers) {
        this.countAnswers = countAnswers;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getCountAnswers() {
        return this.countAnswers;
    }

    public void setIsBanned(Integer isBanned) {
        this.isBanned = isBanned;
    }

    /**
     * Stored as text exactly as given; nothing here parses or checks it as a date.
     */
    public void setDateEdit(String dateEdit) {
        this.dateEdit = dateEdit;
    }

    public String getAvatar() {
        return this.avatar;
    }


    public void setId(String id) {
        this.id = id;
    }

    public Integer getIsBanned() {
        return this.isBanned;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public ArrayList<UserChild> getChildren() {
        return this.children;
    }

    /**
     * Same as skipCount: the value is dropped and the message is unchanged.
     */
    public void skipCounter(Integer counter) {

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDateEdit() {
        return this.dateEdit;
    }

    public void setIsMy(Integer isMy) {
        this.isMy = isMy;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public Boolean isLiked() {
        return this.liked;
    }

    public void setIsOnline(Integer isOnline) {
        this.isOnline = isOnline;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return this.id;
    }

    public void setIsPresent(Integer isPresent) {
        this.isPresent = isPresent;
    }

    public void setParentMessage(String parentMessage) {
        this.parentMessage = parentMessage;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setIsPayed(Integer isPayed) {
        this.isPayed = isPayed;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setParentNick(String parentNick) {
        this.parentNick = parentNick;
    }

    public Integer getLikes() {
        return this.likes;
    }

    public void setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
    }

    public String getLocality() {
        return this.locality;
    }

    public void setLinkHost(String linkHost) {
        this.linkHost = linkHost;
    }

    public String getMessage() {
        return this.message;
    }

    public void setLinkImageUrl(String linkImageUrl) {
        this.linkImageUrl = linkImageUrl;
    }

    public String getParentMessage() {
        return this.parentMessage;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public Integer getIsMy() {
        return this.isMy;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getNick() {
        return this.nick;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getParentNick() {
        return this.parentNick;
    }

    public void setParentImageUrl(String parentImageUrl) {
        this.parentImageUrl = parentImageUrl;
    }

    public Integer getIsOnline() {
        return this.isOnline;
    }

    public String getLinkDescription() {
        return this.linkDescription;
    }

    public String getLinkHost() {
        return this.linkHost;
    }

    public String getLinkImageUrl() {
        return this.linkImageUrl;
    }

    public String getLinkTitle() {
        return this.linkTitle;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public Integer getIsPresent() {
        return this.isPresent;
    }

    public Integer getIsPayed() {
        return this.isPayed;
    }

    /**
     * These fields sit below the methods that use them, which Java allows; their position has no
     * effect, and each boxed one starts null.
     */
    private Boolean liked;
    private Integer likes;
    private String locality;
    private String message;
    /**
     * Only setAccount and getAccount touch this field, so it holds whatever was last set, or null.
     */
    private String account;
    private String dateEdit;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return this.account;
    }

    /**
     * Both are Strings and null until set. Nothing here checks that userId matches the nick or the
     * avatar.
     */
    private String id;
    private String userId;
}
