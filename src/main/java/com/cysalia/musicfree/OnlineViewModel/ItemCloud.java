/*
 * Plain data holder for one track: six string fields, each with a getter and setter, and no checks
 * on any value set.
 */
package com.cysalia.musicfree.OnlineViewModel;

/**
 * One streamable track from the track feeds. The id is the stream URL: liked tracks are stored
 * keyed by id and rebuilt from it alone, and are then streamed.
 */
public class ItemCloud {
    private String id;
    private String title;
    private String author;
    private String imageThumb_Url;
    /**
     * Counts are kept as the text received and never parsed here, so any formatting stays as
     * given.
     */
    private String view_count;
    private String like_count;

    /**
     * Leaves every field null until the setters fill them.
     */
    public ItemCloud() {
    }

    /**
     * The argument order differs from the field order: streamUrl, the fourth argument, becomes id,
     * and nothing else is derived from it.
     */
    public ItemCloud(String title, String author, String imageThumb_Url, String streamUrl, String view_count, String like_count) {
        this.id = streamUrl;
        this.title = title;
        this.author = author;
        this.imageThumb_Url = imageThumb_Url;
        this.view_count = view_count;
        this.like_count = like_count;
    }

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

    public String getImageThumb_Url() {
        return imageThumb_Url;
    }

    public void setImageThumb_Url(String imageThumb_Url) {
        this.imageThumb_Url = imageThumb_Url;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }
}
