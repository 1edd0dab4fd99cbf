/*
 * Calls the data loaders and BoboUtils directly, without any screen, against the sample library
 * that MediaLibraryProvider serves under the "media" authority. setUp registers the provider
 * before each test, and every call goes through the Robolectric application's content resolver, so
 * an insert or delete made in a test shows up in the loaders' results within that test. The tests
 * pin down which rows each query selects, how it orders them, and how playlist membership behaves
 * when a whole playlist or a single entry is removed.
 */
package com.cysalia.musicfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.cysalia.musicfree.Dataloaders.AlbumSongLoader;
import com.cysalia.musicfree.Dataloaders.ArtistAlbumLoader;
import com.cysalia.musicfree.Dataloaders.GenresLoader;
import com.cysalia.musicfree.Dataloaders.GenresSongLoader;
import com.cysalia.musicfree.Dataloaders.PlaylistLoader;
import com.cysalia.musicfree.Dataloaders.PlaylistSongLoader;
import com.cysalia.musicfree.Dataloaders.SongLoader;
import com.cysalia.musicfree.MyMusicViewModel.M_Album;
import com.cysalia.musicfree.MyMusicViewModel.M_Genres;
import com.cysalia.musicfree.MyMusicViewModel.M_Playlist;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.stubs.MediaLibraryProvider;
import com.cysalia.musicfree.utils.BoboUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's queries on the sample library: their selection and order, and playlist edits as
 * the screens make them. Ids as in LibraryTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoadersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // "media" is the authority that MediaStore content URIs use, so every MediaStore.Audio URI
        // in these tests, and in the loaders, reaches the sample provider.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
    }

    @Test
    public void songListsLeaveOutSoundsThatAreNotMusic() {
        // A row in album 1 with IS_MUSIC 0. If the queries ignored that column, the totals below
        // would become 13 and 4 instead of 12 and 3.
        ContentValues sound = new ContentValues();
        sound.put(MediaStore.Audio.Media.DATA, "/sdcard/Notifications/Ping.ogg");
        sound.put(MediaStore.Audio.Media.TITLE, "Ping");
        sound.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        sound.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sound);

        assertEquals(12, SongLoader.getAllSongs(app).size());
        assertEquals(3, AlbumSongLoader.getSongsForAlbum(app, 1).size());
    }

    @Test
    public void albumSongsFollowTrackNumbersAndArtistAlbumsCountTheirSongs() {
        // Album 1 holds songs 1, 2 and 3, and the expected order follows their track numbers
        // rather than their titles.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(AlbumSongLoader.getSongsForAlbum(app, 1)));

        // Artist 1 owns albums 1 and 2. Each M_Album carries the count of its own songs, 3 and 2,
        // not the artist's total of 5.
        List<M_Album> albums = ArtistAlbumLoader.getAlbumsForArtist(app, 1);
        assertEquals(2, albums.size());
        assertEquals("Open Water", albums.get(0).getTitle());
        assertEquals(3, albums.get(0).getSongCount());
        assertEquals("Paper Boats", albums.get(1).getTitle());
        assertEquals(2, albums.get(1).getSongCount());
    }

    @Test
    public void aGenreWithNoNameIsListedAsNoGenre() {
        // A genre row whose NAME is null. The loader must neither drop it nor fail on it, and it
        // lists the row last under the fixed name "no-genre".
        ContentValues unnamed = new ContentValues();
        unnamed.putNull(MediaStore.Audio.Genres.NAME);
        app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, unnamed);

        List<M_Genres> genres = GenresLoader.getGenres(app);
        assertEquals("no-genre", genres.get(genres.size() - 1).getName());
    }

    @Test
    public void genreSongsAreTheGenresOnlyByTitle() {
        // Genre 2 holds songs 6, 8 and 7, which by title are Blue Hour, Small Talk and Velvet
        // Steps. getFolderPath gives the directory that holds the song's file.
        List<M_Song> jazz = GenresSongLoader.getSongsForGenres(app, 2);
        assertEquals(Arrays.asList(6L, 8L, 7L), ids(jazz));
        assertEquals("/sdcard/Music/Jazz", jazz.get(0).getFolderPath());
    }

    @Test
    public void aSongInTwoPlaylistsIsListedInEachAndOutlivesDeletingOne() {
        // Song 9 belongs to both playlists, in second place in playlist 1 and first place in
        // playlist 2.
        assertEquals(Arrays.asList(6L, 9L, 3L), ids(PlaylistSongLoader.getSongsInPlaylist(app, 1)));
        assertEquals(Arrays.asList(9L, 2L), ids(PlaylistSongLoader.getSongsInPlaylist(app, 2)));

        // Deleting playlist 1 must take its member rows with it, yet leave song 9 in playlist 2.
        PlaylistLoader.deletePlaylists(app, 1);

        List<M_Playlist> left = PlaylistLoader.getPlaylists(app, false);
        assertEquals(1, left.size());
        assertEquals("Road Trip", left.get(0).getName());
        assertTrue(PlaylistSongLoader.getSongsInPlaylist(app, 1).isEmpty());
        assertEquals(Arrays.asList(9L, 2L), ids(PlaylistSongLoader.getSongsInPlaylist(app, 2)));
    }

    @Test
    public void moveCountsPositionsAsTheListShowsThemAfterARemoval() {
        // Song 9 sits at index 1 of playlist 1 [6, 9, 3]. After it is removed, the list reads [6,
        // 3].
        BoboUtils.removeFromPlaylist(app, 9, 1);
        assertEquals(Arrays.asList(6L, 3L), ids(PlaylistSongLoader.getSongsInPlaylist(app, 1)));

        // The indexes count the list as it stands after the removal, so index 1 is song 3 and it
        // moves to the front. Before the removal, index 1 was the removed song 9.
        MediaStore.Audio.Playlists.Members.moveItem(app.getContentResolver(), 1, 1, 0);

        assertEquals(Arrays.asList(3L, 6L), ids(PlaylistSongLoader.getSongsInPlaylist(app, 1)));
    }

    /**
     * Keeps the song ids in list order, so the assertions check the order as well as the content.
     */
    private static List<Long> ids(List<M_Song> songs) {
        List<Long> ids = new ArrayList<>();
        for (M_Song song : songs) ids.add(song.getId());
        return ids;
    }
}
