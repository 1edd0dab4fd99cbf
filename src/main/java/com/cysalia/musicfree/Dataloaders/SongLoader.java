package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cysalia.musicfree.MyMusicViewModel.M_Song;

import java.util.ArrayList;

/**
 * Songs of the device library. Every song cursor of the app has these columns in this order, so
 * getSongsForCursor can read any of them.
 */
public class SongLoader {
    public static final String[] SONG_COLUMNS = {"_id", "title", "artist", "album", "duration", "track", "artist_id", "album_id", "_data"};

    /**
     * Reads every row and closes the cursor. A null cursor gives an empty list.
     */
    public static ArrayList<M_Song> getSongsForCursor(Cursor cursor) {
        ArrayList<M_Song> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                arrayList.add(new M_Song(cursor.getLong(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(8)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public static ArrayList<M_Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    /**
     * Music only, without untitled rows; the caller's selection is added to that.
     */
    public static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        String where = MediaStore.Audio.Media.IS_MUSIC + "!=0 AND " + MediaStore.Audio.Media.TITLE + "!=''";
        if (!TextUtils.isEmpty(selection)) {
            where = where + " AND (" + selection + ")";
        }
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, where, selectionArgs, sortOrder);
    }
}
