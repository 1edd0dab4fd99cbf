package com.cysalia.musicfree.MyMusicViewModel;

/**
 * One song of the device library. The loaders give the file path (the DATA column); its folder
 * path is the part before the last '/', the same string the folder list is keyed by.
 */
public class M_Song {
    private long id;
    private long albumId;
    private long artistId;
    private String title;
    private String artistName;
    private String albumName;
    private int duration;
    private int trackNumber;
    private String filePath = "";

    public M_Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }

    public M_Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber, String filePath) {
        this(id, albumId, artistId, title, artistName, albumName, duration, trackNumber);
        if (filePath != null) {
            this.filePath = filePath;
        }
    }

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The file path up to its last '/', or "" when the path has none.
     */
    public String getFolderPath() {
        int end = filePath.lastIndexOf('/');
        return end < 0 ? "" : filePath.substring(0, end);
    }
}
