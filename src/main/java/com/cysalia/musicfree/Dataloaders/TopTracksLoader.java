package com.cysalia.musicfree.Dataloaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "Recently played" and "Top tracks" lists. The music service records every local song that
 * starts (addPlayed) in a small database of the app: a play count and the last play time per song
 * id. The constructor chooses the list that the static getCursor then reads on the same thread.
 */
public class TopTracksLoader {

    public enum QueryType {
        TopTracks, RecentSongs
    }

    /** The most songs either list shows. */
    private static final int MAX_SONGS = 100;

    private static Context mContext;
    private static final ThreadLocal<QueryType> mQueryType = new ThreadLocal<QueryType>() {
        @Override
        protected QueryType initialValue() {
            return QueryType.TopTracks;
        }
    };

    public TopTracksLoader(final Context context, final QueryType type) {
        mContext = context.getApplicationContext();
        mQueryType.set(type);
    }

    /**
     * The chosen list's songs with SongLoader's columns, most played or most recently played
     * first. Null before any loader was constructed.
     */
    public static Cursor getCursor() {
        if (mContext == null) {
            return null;
        }
        String order = mQueryType.get() == QueryType.RecentSongs
                ? PlayHistory.LAST_PLAYED + " DESC"
                : PlayHistory.PLAY_COUNT + " DESC, " + PlayHistory.LAST_PLAYED + " DESC";
        ArrayList<String> ids = new ArrayList<>();
        Cursor history = PlayHistory.getInstance(mContext).getReadableDatabase().query(PlayHistory.TABLE,
                new String[]{PlayHistory.SONG_ID}, null, null, null, null, order, String.valueOf(MAX_SONGS));
        while (history.moveToNext()) {
            ids.add(String.valueOf(history.getLong(0)));
        }
        history.close();

        StringBuilder selection = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        Cursor songs = SongLoader.makeSongCursor(mContext, selection.toString(), ids.toArray(new String[0]), null);
        if (songs == null) {
            return null;
        }
        // The media library answers in its own order: put the rows back in the history's order.
        HashMap<Long, Object[]> rows = new HashMap<>();
        int columns = songs.getColumnCount();
        while (songs.moveToNext()) {
            Object[] row = new Object[columns];
            for (int c = 0; c < columns; c++) {
                switch (songs.getType(c)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[c] = songs.getLong(c);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[c] = songs.getDouble(c);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row[c] = null;
                        break;
                    default:
                        row[c] = songs.getString(c);
                }
            }
            rows.put(songs.getLong(songs.getColumnIndexOrThrow("_id")), row);
        }
        MatrixCursor sorted = new MatrixCursor(songs.getColumnNames(), rows.size());
        songs.close();
        for (String id : ids) {
            Object[] row = rows.get(Long.valueOf(id));
            if (row != null) {
                sorted.addRow(row);
            }
        }
        return sorted;
    }

    /** Counts one play of a local song, now. */
    public static void addPlayed(final Context context, final long songId) {
        SQLiteDatabase db = PlayHistory.getInstance(context).getWritableDatabase();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(PlayHistory.SONG_ID, songId);
        values.put(PlayHistory.PLAY_COUNT, 0);
        values.put(PlayHistory.LAST_PLAYED, now);
        db.insertWithOnConflict(PlayHistory.TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.execSQL("UPDATE " + PlayHistory.TABLE + " SET " + PlayHistory.PLAY_COUNT + " = " + PlayHistory.PLAY_COUNT
                + " + 1, " + PlayHistory.LAST_PLAYED + " = ? WHERE " + PlayHistory.SONG_ID + " = ?", new Object[]{now, songId});
    }

    private static class PlayHistory extends SQLiteOpenHelper {
        static final String TABLE = "play_history";
        static final String SONG_ID = "song_id";
        static final String PLAY_COUNT = "play_count";
        static final String LAST_PLAYED = "last_played";
        private static PlayHistory sInstance;
        private final Context context;

        private PlayHistory(final Context context) {
            super(context, "play_history.db", null, 1);
            this.context = context;
        }

        /** One helper per application (a new application, as in tests, gets a new one). */
        static synchronized PlayHistory getInstance(final Context context) {
            Context app = context.getApplicationContext();
            if (sInstance == null || sInstance.context != app) {
                sInstance = new PlayHistory(app);
            }
            return sInstance;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + SONG_ID + " INTEGER PRIMARY KEY, "
                    + PLAY_COUNT + " INTEGER NOT NULL, " + LAST_PLAYED + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
