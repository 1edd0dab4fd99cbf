package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.database.Cursor;

import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The player's local queue as songs, one per queue entry in queue order (duplicates included), so
 * that a row's index is its queue position.
 */
public class QueueLoader {

    /** The most ids one query binds (SQLite's limit of bound values is 999). */
    private static final int CHUNK = 500;

    public static List<M_Song> getQueueSongs(final Context context) {
        final long[] queue = MusicPlayer.getQueue();
        HashMap<Long, M_Song> found = new HashMap<>();
        for (int start = 0; start < queue.length; start += CHUNK) {
            int end = Math.min(queue.length, start + CHUNK);
            StringBuilder selection = new StringBuilder("_id IN (");
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                selection.append(i == start ? "?" : ",?");
                args[i - start] = String.valueOf(queue[i]);
            }
            selection.append(")");
            Cursor cursor = SongLoader.makeSongCursor(context, selection.toString(), args, null);
            for (M_Song song : SongLoader.getSongsForCursor(cursor)) {
                found.put(song.getId(), song);
            }
        }
        ArrayList<M_Song> songs = new ArrayList<>();
        for (long id : queue) {
            M_Song song = found.get(id);
            // An entry the media library does not know (an opened file) keeps its row.
            songs.add(song != null ? song : new M_Song(id, -1, -1, "", "", "", 0, 0));
        }
        return songs;
    }
}
