/*
 * Plain holder of ten strings for one video row, each with a getter and setter. There is no
 * constructor but the default, so every field starts null, and a reader must allow for null in any
 * field that was never set.
 */
package com.cysalia.musicfree.OnlineViewModel;

/**
 * One video from a search or playlist: the video id, texts shown on its row and its thumbnails.
 * Items rebuilt from the preload cache hold only id, title, author and the two thumbnails.
 */
public class ItemTube {
    private String id;
    private String title;
    private String author;
    /**
     * Duration, view count and publish date are display text: kept as strings and never parsed or
     * checked, so their format is whatever the setter was given.
     */
    private String duration;
    private String viewCount;
    private String datePublish;
    private String defaultthumb;
    private String bigThumbUrl;
    /**
     * The channel's id and picture are kept apart from the author name, so a row can show the name
     * even when these two were never filled.
     */
    private String authorId;
    private String authorThumbUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getDatePublish() {
        return datePublish;
    }

    public void setDatePublish(String datePublish) {
        this.datePublish = datePublish;
    }

    public String getDefaultthumb() {
        return defaultthumb;
    }

    public void setDefaultthumb(String defaultthumb) {
        this.defaultthumb = defaultthumb;
    }

    public String getBigThumbUrl() {
        return bigThumbUrl;
    }

    public void setBigThumbUrl(String bigThumbUrl) {
        this.bigThumbUrl = bigThumbUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorThumbUrl() {
        return authorThumbUrl;
    }

    public void setAuthorThumbUrl(String authorThumbUrl) {
        this.authorThumbUrl = authorThumbUrl;
    }
}
