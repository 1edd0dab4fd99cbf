package com.cysalia.musicfree.MyMusicViewModel;

/**
 * One album of the device library: its id, title and song count.
 */
public class M_Album {
    private long id;
    private String title;
    private int songCount;

    public M_Album(long id, String title, int songCount) {
        this.id = id;
        this.title = title;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSongCount() {
        return songCount;
    }
}
