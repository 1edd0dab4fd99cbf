/*
 * Queries MediaStore artists and reads each row into an M_Artist; getAllArtists is getArtists with
 * no filter, and the library search passes a LIKE selection with bound arguments.
 */
package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Artist;

import java.util.ArrayList;

/**
 * Artists of the device library by name, with their album and song counts, optionally narrowed by
 * a selection.
 */
public class ArtistLoader {
    public static ArrayList<M_Artist> getAllArtists(Context context) {
        return getArtists(context, null, null);
    }

    public static ArrayList<M_Artist> getArtists(Context context, String selection, String[] selectionArgs) {
        // Columns are read by position below, so this projection's order (id, name, album count,
        // track count) must match the M_Artist constructor call.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                selection, selectionArgs, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
        ArrayList<M_Artist> artists = new ArrayList<>();
        // A null cursor or an empty result gives an empty list, and the cursor is closed in either
        // case.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                artists.add(new M_Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return artists;
    }
}
