package com.cysalia.musicfree.MyMusicViewModel;

/**
 * One album of the device library: its id, title, artist and song count.
 */
public class M_Album {
    private long id;
    private String title;
    private String artistName;
    private int songCount;

    public M_Album(long id, String title, String artistName, int songCount) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getSongCount() {
        return songCount;
    }
}
