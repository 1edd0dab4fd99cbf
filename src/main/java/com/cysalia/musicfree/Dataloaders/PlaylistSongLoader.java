package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Song;

import java.util.ArrayList;

/**
 * The members of one playlist in play order. Every member is listed, so the row positions are the
 * ones MediaStore.Audio.Playlists.Members.moveItem counts.
 */
public class PlaylistSongLoader {
    private static final String[] COLUMNS = {MediaStore.Audio.Playlists.Members.AUDIO_ID, "title", "artist", "album", "duration", "track", "artist_id", "album_id", "_data"};

    public static ArrayList<M_Song> getSongsInPlaylist(Context context, long playlistId) {
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), COLUMNS,
                null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER));
    }
}
