/*
 * Holds one artist's id, name, album count and song count, set once by the constructor and only
 * read back through getters, with no setters to change them later.
 */
package com.cysalia.musicfree.MyMusicViewModel;

/**
 * One artist of the device library with its album and song counts.
 */
public class M_Artist {
    private long id;
    private String name;
    private int albumCount;
    private int songCount;

    public M_Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getSongCount() {
        return songCount;
    }
}
