/*
 * Holds one music folder's title, path and song count. The two-argument constructor starts the
 * count at 1, for the first song found there. increaseTotolSong adds one for each further song,
 * which is how AppService.addPathFile counts them.
 */
package com.cysalia.musicfree.MyMusicViewModel;

public class M_Folder {
    private String title;
    private String path;
    private int totalSong = 1;

    public M_Folder(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public M_Folder(String title, String path, int totalSong) {
        this.title = title;
        this.path = path;
        this.totalSong = totalSong;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTotalSong() {
        return totalSong;
    }

    public void setTotalSong(int totalSong) {
        this.totalSong = totalSong;
    }

    public void increaseTotolSong() {
        this.totalSong++;
    }
}
