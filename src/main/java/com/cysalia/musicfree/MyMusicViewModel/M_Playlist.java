package com.cysalia.musicfree.MyMusicViewModel;

/**
 * One playlist row: its id and name. The list counts its songs itself.
 */
public class M_Playlist {
    private long id;
    private String name;

    public M_Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
