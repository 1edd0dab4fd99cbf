package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Song;

import java.util.ArrayList;

/**
 * The songs of one artist, album by album in track order. The list is the caller's to change.
 */
public class ArtistSongLoader {
    public static ArrayList<M_Song> getSongsForArtist(Context context, long artistId) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{String.valueOf(artistId)},
                MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK));
    }
}
