/*
 * Holds one entry of the videos feed: title, description, page link, date, thumbnail and playable
 * video URL. It is not Serializable.
 */
package com.zalvonor.fan10.entities;

import java.util.Date;

/**
 * Entry of the videos feed.
 */
public class VideoNews {

    private String title;
    private String description;
    /**
     * The page link is kept apart from videoUrl; nothing sets one from the other.
     */
    private String link;
    private Date date;
    private String thumbnail;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
