/*
 * Queries MediaStore albums in the provider's default album order and turns each row into an
 * M_Album. getAllAlbums passes no filter, while getAlbums takes a selection with bound arguments,
 * as the library search does. Both end in getAlbumsForCursor, which ArtistAlbumLoader also feeds
 * with its own three columns in the same order.
 */
package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Album;

import java.util.ArrayList;

/**
 * Albums of the device library by title, optionally narrowed by a selection.
 */
public class AlbumLoader {
    /**
     * Order matters: getAlbumsForCursor reads these by index 0, 1 and 2.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS};

    public static ArrayList<M_Album> getAllAlbums(Context context) {
        return getAlbums(context, null, null);
    }

    public static ArrayList<M_Album> getAlbums(Context context, String selection, String[] selectionArgs) {
        return getAlbumsForCursor(context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                COLUMNS, selection, selectionArgs, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER));
    }

    /**
     * Reads _id, album and song count, in that order, and closes the cursor.
     */
    static ArrayList<M_Album> getAlbumsForCursor(Cursor cursor) {
        ArrayList<M_Album> albums = new ArrayList<>();
        // A null cursor or one with no rows yields an empty list, never null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                albums.add(new M_Album(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return albums;
    }
}
