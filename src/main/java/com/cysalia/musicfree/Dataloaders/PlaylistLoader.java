/*
 * Builds the playlist list the app shows: three automatic entries with negative ids and localized
 * names when defaultIncluded is true, then every stored MediaStore playlist read into an
 * M_Playlist. deletePlaylists removes one stored playlist by id.
 */
package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Playlist;
import com.cysalia.musicfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored playlists by name, after the three automatic ones when those are shown (the playlist
 * list treats its rows 0, 1 and 2 as last added, recently played and top tracks).
 */
public class PlaylistLoader {
    public static List<M_Playlist> getPlaylists(Context context, boolean defaultIncluded) {
        ArrayList<M_Playlist> playlists = new ArrayList<>();
        if (defaultIncluded) {
            // Negative ids keep these apart from stored playlists; AddPlaylistDialog passes false
            // because it can add songs only to stored ones.
            playlists.add(new M_Playlist(-1, context.getString(R.string.last_added)));
            playlists.add(new M_Playlist(-2, context.getString(R.string.recently_played)));
            playlists.add(new M_Playlist(-3, context.getString(R.string.top_tracks)));
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME}, null, null,
                MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        // With no cursor or no rows, the list holds only the automatic entries, or nothing at all
        // when those are off.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                playlists.add(new M_Playlist(cursor.getLong(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return playlists;
    }

    public static void deletePlaylists(Context context, long playlistId) {
        // The id goes in as a bound argument. An id with no matching row, such as an automatic
        // entry's negative id, deletes nothing.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
    }
}
