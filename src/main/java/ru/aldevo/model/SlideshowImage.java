package ru.aldevo.model;

import java.io.Serializable;

/**
 * One image of the slideshow: title = id, subtitle = text, footer = image url, running = liked,
 * laps = likes, paused = hidden, count = answers, version = id_topic. Its fields are all boxed,
 * so getters can return null. laps, paused and version start as 0, false and 0; count, running
 * and the strings start as null.
 */
public class SlideshowImage implements Serializable {
    private String footer;
    private Integer count;
    private String subtitle;
    private Integer laps = 0;
    private Boolean paused = false;
    private Integer version = 0;
    private Boolean running;
    private String title;

    public Integer getCount() {
        return this.count;
    }

    public void setRunning(Boolean b) {
        this.running = b;
    }


    public void setCount(Integer num) {
        this.count = num;
    }

    public void setSubtitle(String s) {
        this.subtitle = s;
    }


    public String getSubtitle() {
        return this.subtitle;
    }

    public void setPaused(Boolean b) {
        this.paused = b;
    }

    public void setVersion(Integer v) {
        this.version = v;
    }


    public void setTitle(String s) {
        this.title = s;
    }

    public Boolean getRunning() {
        return this.running;
    }

    public void setLaps(Integer k) {
        this.laps = k;
    }

    public void setFooter(String s) {
        this.footer = s;
    }

    public Boolean getPaused() {
        return this.paused;
    }

    /**
     * Has no effect; the argument is discarded.
     */
    public void ignoreExtra(String extra) {
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getVersion() {
        return this.version;
    }

    public String getFooter() {
        return this.footer;
    }

    public Integer getLaps() {
        return this.laps;
    }

    // Chat-message names (adapter/ChatAdapter), mapped as chat/ChatUserActivity fills the same
    // slideshow item: title=id, subtitle=text, footer=image url, running=liked, laps=likes,
    // count=answers, version=id_topic; the date is not kept (ignoreExtra).
    public void setId(String id) {
        setTitle(id);
    }

    public void setText(String text) {
        setSubtitle(text);
    }

    public void setImageUrl(String url) {
        setFooter(url);
    }

    public void setDate(String date) {
        ignoreExtra(date);
    }

    public void setLiked(Boolean liked) {
        setRunning(liked);
    }

    public void setLikesCount(Integer likes) {
        setLaps(likes);
    }

    public void setAnswersCount(Integer answers) {
        setCount(answers);
    }

    public void setTopicId(Integer topicId) {
        setVersion(topicId);
    }
}
