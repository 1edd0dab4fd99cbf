/*
 * Queries the members table of one genre and reuses SongLoader's row reader on the cursor.
 */
package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Song;

import java.util.ArrayList;

/**
 * The songs of one genre, by title.
 */
public class GenresSongLoader {
    /**
     * Same column order as PlaylistSongLoader's projection, with the member's audio id in the
     * first slot in place of the song id.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Genres.Members.AUDIO_ID, "title", "artist", "album", "duration", "track", "artist_id", "album_id", "_data"};

    public static ArrayList<M_Song> getSongsForGenres(Context context, long genreId) {
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Genres.Members.getContentUri("external", genreId), COLUMNS,
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }
}
