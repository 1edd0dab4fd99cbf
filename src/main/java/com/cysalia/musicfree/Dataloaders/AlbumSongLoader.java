/*
 * Builds the selection and sort order for one album and leaves cursor creation and row reading to
 * SongLoader.
 */
package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Song;

import java.util.ArrayList;

/**
 * The songs of one album, in track order.
 */
public class AlbumSongLoader {
    public static ArrayList<M_Song> getSongsForAlbum(Context context, long albumId) {
        // Sorts by track number, with the default title order breaking ties, such as two tracks
        // both numbered 0.
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }
}
