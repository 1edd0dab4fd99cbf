package com.cysalia.musicfree.utils;

import android.os.AsyncTask;

import com.cysalia.musicfree.MusicPlayer;

/**
 * Removes songs, by id, from the player's queue: every entry of each id given.
 */
public class RefreshQueue extends AsyncTask<Long, Void, Void> {

    @Override
    protected Void doInBackground(Long... ids) {
        for (Long id : ids) {
            MusicPlayer.removeTrack(id);
        }
        return null;
    }
}
