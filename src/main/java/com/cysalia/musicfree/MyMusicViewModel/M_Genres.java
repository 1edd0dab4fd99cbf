package com.cysalia.musicfree.MyMusicViewModel;

/**
 * One genre with its song count. Two genres are equal when their names are equal, so the genre
 * list keeps one row per name.
 */
public class M_Genres {
    private long id;
    private String name;
    private int songCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof M_Genres)) return false;
        M_Genres other = (M_Genres) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
