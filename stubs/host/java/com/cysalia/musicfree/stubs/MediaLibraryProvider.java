// A stand-in for the device's media library (the MediaStore provider, authority "media").
package com.cysalia.musicfree.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the device's media library (the MediaStore provider, authority "media"), which
 * does not exist off a phone. It keeps songs, albums, artists, genres and playlists in SQLite and
 * answers the audio URIs the app uses (content://media/&lt;volume&gt;/audio/...): media and
 * media/#, albums, artists, artists/#/albums, genres, genres/#/members, playlists, playlists/#,
 * playlists/#/members and members/# (moveItem), with the callers' own selection, arguments and
 * sort order. Album art (audio/albumart/#) has no files: opening it fails as on a song without
 * art. It is seeded from media_library.csv and media_playlists.csv beside this class.
 *
 * Register it where Android would have it: in a test,
 * {@code Robolectric.setupContentProvider(MediaLibraryProvider.class, "media")}.
 */
public class MediaLibraryProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTIST_ID = 6;
    private static final int ARTIST_ALBUMS = 7;
    private static final int GENRES = 8;
    private static final int GENRE_ID = 9;
    private static final int GENRE_MEMBERS = 10;
    private static final int PLAYLISTS = 11;
    private static final int PLAYLIST_ID = 12;
    private static final int PLAYLIST_MEMBERS = 13;
    private static final int PLAYLIST_MEMBER_ID = 14;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
    }

    private Helper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    /** "external" and "external_primary" are the one shared volume; "internal" is its own. */
    private static String volume(Uri uri) {
        String v = uri.getPathSegments().get(0);
        return v.startsWith("external") ? "external" : v;
    }

    private static long idAt(Uri uri, int segment) {
        return Long.parseLong(uri.getPathSegments().get(segment));
    }

    /**
     * No permission check is made: the device's media library refuses callers that lack storage
     * permission, while this one answers any caller's query, insert, delete or update.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table;
        Where where = new Where(selection, selectionArgs);
        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                where.and("volume=?", volume(uri));
                break;
            case AUDIO_ID:
                table = "audio";
                where.and("volume=?", volume(uri)).and("_id=?", uri.getLastPathSegment());
                break;
            case ALBUMS:
                table = "album_info";
                break;
            case ALBUM_ID:
                table = "album_info";
                where.and("_id=?", uri.getLastPathSegment());
                break;
            case ARTISTS:
                table = "artist_info";
                break;
            case ARTIST_ID:
                table = "artist_info";
                where.and("_id=?", uri.getLastPathSegment());
                break;
            case ARTIST_ALBUMS:
                table = "artist_album_info";
                where.and("artist_id=?", String.valueOf(idAt(uri, 3)));
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRE_ID:
                table = "genres";
                where.and("_id=?", uri.getLastPathSegment());
                break;
            case GENRE_MEMBERS:
                table = "genre_members";
                where.and("genre_id=?", String.valueOf(idAt(uri, 3)));
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case PLAYLIST_ID:
                table = "playlists";
                where.and("_id=?", uri.getLastPathSegment());
                break;
            case PLAYLIST_MEMBERS:
                table = "playlist_members";
                where.and("playlist_id=?", String.valueOf(idAt(uri, 3)));
                break;
            case PLAYLIST_MEMBER_ID:
                table = "playlist_members";
                where.and("playlist_id=?", String.valueOf(idAt(uri, 3))).and("_id=?", uri.getLastPathSegment());
                break;
            default:
                return null;
        }
        Cursor c = db.query(table, projection, where.sql, where.args(), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                return "audio/*";
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        Uri result;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                v.put("volume", volume(uri));
                if (!v.containsKey("date_added")) {
                    v.put("date_added", System.currentTimeMillis() / 1000);
                }
                fillDerived(v);
                result = ContentUris.withAppendedId(uri, db.insert("audio", null, v));
                break;
            case PLAYLISTS:
                long now = System.currentTimeMillis() / 1000;
                if (!v.containsKey("date_added")) v.put("date_added", now);
                v.put("date_modified", now);
                result = ContentUris.withAppendedId(uri, db.insert("playlists", null, v));
                break;
            case GENRES:
                result = ContentUris.withAppendedId(uri, db.insert("genres", null, v));
                break;
            case PLAYLIST_MEMBERS:
                long playlistId = idAt(uri, 3);
                v.put("playlist_id", playlistId);
                if (!v.containsKey("play_order")) {
                    v.put("play_order", helper.nextPlayOrder(db, playlistId));
                }
                result = ContentUris.withAppendedId(uri, db.insert("playlist_map", null, v));
                break;
            default:
                return null;
        }
        notifyChange(uri);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Where where = new Where(selection, selectionArgs);
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                where.and("volume=?", volume(uri));
                if (MATCHER.match(uri) == AUDIO_ID) where.and("_id=?", uri.getLastPathSegment());
                count = db.delete("audio", where.sql, where.args());
                db.execSQL("DELETE FROM playlist_map WHERE audio_id NOT IN (SELECT _id FROM audio)");
                db.execSQL("DELETE FROM genres_map WHERE audio_id NOT IN (SELECT _id FROM audio)");
                break;
            case PLAYLISTS:
            case PLAYLIST_ID:
                if (MATCHER.match(uri) == PLAYLIST_ID) where.and("_id=?", uri.getLastPathSegment());
                count = db.delete("playlists", where.sql, where.args());
                db.execSQL("DELETE FROM playlist_map WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
                break;
            case PLAYLIST_MEMBERS:
            case PLAYLIST_MEMBER_ID:
                where.and("playlist_id=?", String.valueOf(idAt(uri, 3)));
                if (MATCHER.match(uri) == PLAYLIST_MEMBER_ID) where.and("_id=?", uri.getLastPathSegment());
                // The selection may name song columns (title, ...), so rows are picked through the
                // joined view and removed from the map.
                count = db.delete("playlist_map", "_id IN (SELECT _id FROM playlist_members WHERE " + where.sql + ")", where.args());
                break;
            default:
                return 0;
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Where where = new Where(selection, selectionArgs);
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                where.and("volume=?", volume(uri));
                if (MATCHER.match(uri) == AUDIO_ID) where.and("_id=?", uri.getLastPathSegment());
                count = db.update("audio", values, where.sql, where.args());
                break;
            case PLAYLISTS:
            case PLAYLIST_ID:
                if (MATCHER.match(uri) == PLAYLIST_ID) where.and("_id=?", uri.getLastPathSegment());
                ContentValues v = new ContentValues(values);
                v.put("date_modified", System.currentTimeMillis() / 1000);
                count = db.update("playlists", v, where.sql, where.args());
                break;
            case PLAYLIST_MEMBER_ID:
                if ("true".equals(uri.getQueryParameter("move"))) {
                    // Playlists.Members.moveItem: the last segment is the position the item is at,
                    // play_order the position it goes to, both counted in play order.
                    count = move(db, idAt(uri, 3), Integer.parseInt(uri.getLastPathSegment()), values.getAsInteger("play_order"));
                } else {
                    where.and("playlist_id=?", String.valueOf(idAt(uri, 3))).and("_id=?", uri.getLastPathSegment());
                    count = db.update("playlist_map", values, where.sql, where.args());
                }
                break;
            default:
                return 0;
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** Moves the member at position from to position to, shifting the ones between. */
    private int move(SQLiteDatabase db, long playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.query("playlist_map", new String[]{"_id"}, "playlist_id=?",
                new String[]{String.valueOf(playlistId)}, null, null, "play_order, _id");
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        if (from < 0 || to < 0 || from >= ids.size() || to >= ids.size() || from == to) return 0;
        ids.add(to, ids.remove(from));
        db.beginTransaction();
        try {
            ContentValues v = new ContentValues();
            for (int i = 0; i < ids.size(); i++) {
                v.put("play_order", i);
                db.update("playlist_map", v, "_id=?", new String[]{String.valueOf(ids.get(i))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** Columns the library derives from others: display name and sort keys. */
    private static void fillDerived(ContentValues v) {
        String data = v.getAsString("_data");
        if (data != null && !v.containsKey("_display_name")) {
            v.put("_display_name", data.substring(data.lastIndexOf('/') + 1));
        }
        if (v.containsKey("title")) v.put("title_key", key(v.getAsString("title")));
    }

    /**
     * This key only lowercases, whereas the library's own key function (MediaStore.Audio.keyFor)
     * also drops leading articles such as "the" and punctuation before building a collation key. A
     * title like "The Wall" therefore sorts under T here and under W on a phone.
     */
    private static String key(String s) {
        return s == null ? null : s.toLowerCase();
    }

    /** A selection with its arguments, to which the URI's own conditions are added. */
    private static final class Where {
        String sql;
        final List<String> args = new ArrayList<>();

        Where(String selection, String[] selectionArgs) {
            sql = selection == null || selection.trim().isEmpty() ? null : "(" + selection + ")";
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }

        Where and(String condition, String arg) {
            // The URI's conditions come after the caller's, so its ? arguments stay first.
            sql = sql == null ? condition : sql + " AND " + condition;
            args.add(arg);
            return this;
        }

        String[] args() {
            return args.isEmpty() ? null : args.toArray(new String[0]);
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "media_library_stand_in.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT NOT NULL,"
                    + " _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER,"
                    + " track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            db.execSQL("CREATE TABLE genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER NOT NULL,"
                    + " playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
            String music = " FROM audio WHERE volume='external' AND is_music!=0";
            // album_art is always NULL in this view, whereas the device's library fills it with
            // the path of the album art file when it knows one.
            db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, lower(album) AS album_key,"
                    + " artist, lower(artist) AS artist_key, artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear,"
                    + " MAX(year) AS maxyear, NULL AS album_art" + music
                    + " GROUP BY album_id");
            db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist_id, artist, lower(artist) AS artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks" + music
                    + " GROUP BY artist_id");
            db.execSQL("CREATE VIEW artist_album_info AS SELECT album_id AS _id, album_id, album, lower(album) AS album_key,"
                    + " artist, artist_id, COUNT(*) AS numsongs_by_artist, COUNT(*) AS numsongs,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear" + music + " GROUP BY artist_id, album_id");
            String songColumns = "a.volume, a._data, a._display_name, a._size, a.mime_type, a.title, a.title_key,"
                    + " a.artist, a.artist_id, a.album, a.album_id, a.duration, a.track, a.year, a.date_added,"
                    + " a.date_modified, a.is_music, a.is_ringtone, a.is_alarm, a.is_notification, a.is_podcast";
            db.execSQL("CREATE VIEW genre_members AS SELECT a._id AS _id, a._id AS audio_id, g.genre_id AS genre_id, "
                    + songColumns + " FROM genres_map g JOIN audio a ON a._id = g.audio_id");
            db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                    + " m.playlist_id AS playlist_id, m.play_order AS play_order, " + songColumns
                    + " FROM playlist_map m JOIN audio a ON a._id = m.audio_id");
            seed(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        int nextPlayOrder(SQLiteDatabase db, long playlistId) {
            Cursor c = db.rawQuery("SELECT COALESCE(MAX(play_order) + 1, 0) FROM playlist_map WHERE playlist_id=?",
                    new String[]{String.valueOf(playlistId)});
            try {
                c.moveToFirst();
                return c.getInt(0);
            } finally {
                c.close();
            }
        }

        private void seed(SQLiteDatabase db) {
            long now = System.currentTimeMillis() / 1000;
            Map<String, Long> artistIds = new HashMap<>();
            Map<String, Long> albumIds = new HashMap<>();
            Map<String, Long> genreIds = new HashMap<>();
            Map<String, Long> songIds = new HashMap<>();
            for (String[] f : read("media_library.csv")) {
                // path,title,artist,album,genre,track,duration_ms,year,days_since_added
                ContentValues v = new ContentValues();
                v.put("volume", "external");
                v.put("_data", f[0]);
                v.put("title", f[1]);
                v.put("artist", f[2]);
                v.put("artist_id", idFor(artistIds, f[2]));
                v.put("album", f[3]);
                v.put("album_id", idFor(albumIds, f[3]));
                v.put("track", Integer.parseInt(f[5]));
                v.put("duration", Integer.parseInt(f[6]));
                v.put("year", Integer.parseInt(f[7]));
                v.put("date_added", now - Long.parseLong(f[8]) * 86400);
                v.put("date_modified", now - Long.parseLong(f[8]) * 86400);
                // Every seeded song gets audio/mpeg whatever its path's extension, whereas the
                // device's library takes the type from the file it scans.
                v.put("mime_type", "audio/mpeg");
                // The size is made up from the duration, since there is no file to measure. For
                // example, 180000 ms gives 2880000 bytes, which is 16000 bytes a second, or 128
                // kbit/s.
                v.put("_size", Integer.parseInt(f[6]) * 16);
                fillDerived(v);
                long songId = db.insert("audio", null, v);
                songIds.put(f[0], songId);
                Long genreId = genreIds.get(f[4]);
                if (genreId == null) {
                    ContentValues g = new ContentValues();
                    g.put("name", f[4]);
                    genreId = db.insert("genres", null, g);
                    genreIds.put(f[4], genreId);
                }
                ContentValues m = new ContentValues();
                m.put("audio_id", songId);
                m.put("genre_id", genreId);
                db.insert("genres_map", null, m);
            }
            Map<String, Long> playlistIds = new HashMap<>();
            for (String[] f : read("media_playlists.csv")) {
                Long playlistId = playlistIds.get(f[0]);
                if (playlistId == null) {
                    ContentValues p = new ContentValues();
                    p.put("name", f[0]);
                    p.put("date_added", now);
                    p.put("date_modified", now);
                    playlistId = db.insert("playlists", null, p);
                    playlistIds.put(f[0], playlistId);
                }
                ContentValues m = new ContentValues();
                m.put("audio_id", songIds.get(f[1]));
                m.put("playlist_id", playlistId);
                m.put("play_order", nextPlayOrder(db, playlistId));
                db.insert("playlist_map", null, m);
            }
        }

        /** Ids from 1 in order of first appearance, as the library numbers new artists and albums. */
        private static long idFor(Map<String, Long> ids, String name) {
            Long id = ids.get(name);
            if (id == null) {
                id = (long) ids.size() + 1;
                ids.put(name, id);
            }
            return id;
        }

        private static List<String[]> read(String name) {
            List<String[]> rows = new ArrayList<>();
            InputStream in = MediaLibraryProvider.class.getResourceAsStream(name);
            if (in == null) throw new IllegalStateException("sample list missing: " + name);
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    rows.add(line.split(","));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }
    }
}
