/*
 * Computes a cutoff in seconds and asks SongLoader for the songs added after it.
 */
package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Song;

import java.util.ArrayList;

/**
 * Songs added to the device in the last four weeks, newest first.
 */
public class LastAddedLoader {
    /**
     * Four weeks in seconds: 28 × 86400 = 2,419,200. DATE_ADDED is in seconds, which is why the
     * current time below is divided by 1000.
     */
    private static final long WINDOW_SECONDS = 4 * 7 * 24 * 3600;

    public static ArrayList<M_Song> getLastAddedSongs(Context context) {
        long cutoff = System.currentTimeMillis() / 1000 - WINDOW_SECONDS;
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.DATE_ADDED + ">?", new String[]{String.valueOf(cutoff)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
