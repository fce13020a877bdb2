package ru.aldevo.model;

import java.io.Serializable;

/**
 * One image of the slideshow with its caption (text) and, for a chat image, its likes, answers,
 * hidden flag and topic. Its fields are all boxed, so getters can return null. likes, hidden and
 * topicId start as 0, false and 0; countAnswers, liked and the strings start as null.
 */
public class SlideshowImage implements Serializable {
    private String imageUrl;
    private Integer countAnswers;
    private String text;
    private Integer likes = 0;
    private Boolean hidden = false;
    private Integer topicId = 0;
    private Boolean liked;
    private String id;

    public Integer getCountAnswers() {
        return this.countAnswers;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }


    public void setCountAnswers(Integer countAnswers) {
        this.countAnswers = countAnswers;
    }

    public void setText(String text) {
        this.text = text;
    }


    public String getText() {
        return this.text;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }


    public void setId(String id) {
        this.id = id;
    }

    public Boolean isLiked() {
        return this.liked;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean isHidden() {
        return this.hidden;
    }

    /**
     * Has no effect; the argument is discarded.
     */
    public void ignoreExtra(String extra) {
    }

    public String getId() {
        return this.id;
    }

    public Integer getTopicId() {
        return this.topicId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public Integer getLikes() {
        return this.likes;
    }

    // The date is not kept.
    public void setDate(String date) {
        ignoreExtra(date);
    }
}
