/*
 * Drives the library through its activities under Robolectric. Each test opens MainActivity or a
 * detail screen, taps rows, popup menus, dialogs and buttons, then checks the views, the player
 * queue held by MusicPlayer and the rows in MediaStore. setUp binds a real MusicService through
 * the shadow application, makes AsyncTask work run inline, and resets the shared lists and reload
 * flags of the AppService singleton, which keeps its state between tests. tearDown destroys every
 * activity recorded by track and clears MusicPlayer.mService. After each action the helpers idle
 * the main looper, or advance its clock with idleFor, so that posted results and delayed work land
 * before the asserts.
 */
package com.cysalia.musicfree;

import static com.cysalia.musicfree.ScreenHelpers.findListView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysalia.musicfree.Activity.AlbumDetailActivity;
import com.cysalia.musicfree.Activity.ArtistDetailActivity;
import com.cysalia.musicfree.Activity.FolderDetailActivity;
import com.cysalia.musicfree.Activity.GenresDetailActivity;
import com.cysalia.musicfree.Activity.HomeActivity;
import com.cysalia.musicfree.Activity.MainActivity;
import com.cysalia.musicfree.Activity.NowPlayingActivity;
import com.cysalia.musicfree.Activity.PlaylistDetailActivity;
import com.cysalia.musicfree.Activity.SearchLibraryActivity;
import com.cysalia.musicfree.Activity.SettingActivity;
import com.cysalia.musicfree.Dataloaders.TopTracksLoader;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.stubs.MediaLibraryProvider;
import com.cysalia.musicfree.utils.PreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library, used through its screens, on the sample library of the media library stand-in.
 * Sample song ids follow media_library.csv: 1 Northern Lights, 2 Tide Line, 3 Lantern (album 1
 * Open Water, artist 1), 4 Paper Boats, 5 Signal Fire (album 2), 6 Blue Hour, 7 Velvet Steps,
 * 8 Small Talk (album 3, artist 2), 9 Night Drive, 10 Glass City (album 4, artist 3), 11 Morning
 * Song, 12 Rain Letter (album 5, artist 4); playlists 1 Favourites [6, 9, 3], 2 Road Trip [9, 2].
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Page indexes in MainActivity's view pager, used by tab(). The tab titles checked in the
     * first test show that 0 is songs and 5 is folders.
     */
    private static final int SONGS = 0, ALBUMS = 1, ARTISTS = 2, GENRES = 3, PLAYLISTS = 4, FOLDERS = 5;

    private Application app;
    /**
     * Holds every controller built through track(). tearDown takes each one through pause, stop
     * and destroy, so no screen from one test stays alive into the next.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android's part: the media library, and the music service answering the app's bind.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        // Every data source reports a 180000 ms duration and no preparation delay, so the player
        // can prepare the sample library's paths.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The app binds to MusicService by component name. The shadow hands back this instance's
        // binder, so MusicPlayer works with a real service in the same process.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent()));
        // Background loads run at once; their results still come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AppService outlives a test: start each from a fresh launch.
        AppService s = AppService.getInstance();
        // The first load fills allSongs and folders. Left over from an earlier test, they would
        // make the songs and folders tabs show that test's rows.
        s.allSongs.clear();
        s.folders.clear();
        // Cleared so that no screen reloads a tab or navigates because of a flag an earlier test
        // set.
        s.isNeedToReloadAllSong = s.isNeedToReloadlAlbum = s.isNeedToReloadArtist = false;
        s.isNeedToReloadGenres = s.isNeedToReloadPlaylist = s.isNeedToReloadFolder = false;
        s.isNeedToNavigation = false;
        s.openCount = -1;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Ends each activity's lifecycle the way leaving the app would.
            c.pause().stop().destroy();
        }
        // MusicPlayer keeps the bound service in a static field. Clearing it keeps the next test
        // from talking to this test's service instance.
        MusicPlayer.mService = null;
    }

    // ---------------------------------------------------------------------------------------
    // Open the library

    @Test
    public void grantedStorageOpensTheLibraryFromHomesDrawerWithSixTabs() {
        // Only asks for the library. No permission is granted yet, so Home has to request storage.
        HomeActivity home = askForLibraryFromHomesDrawer();
        // The grant goes into the shadow before the answer, so any check of the permission after
        // the result agrees with the answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answerStorageRequest(home, PackageManager.PERMISSION_GRANTED);
        // Advances the looper clock as well as idling it, so work posted with a delay of up to 250
        // ms also runs.
        idleFor(250);

        // getNextStartedActivity returns the intent Home started and consumes it. The intent is
        // then built into a real MainActivity below.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class, started).setup()).get();
        idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        // Six tabs, from songs to folders, in the order of the SONGS to FOLDERS constants.
        assertEquals(6, tabs.getTabCount());
        assertEquals(app.getString(R.string.songs), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.folder), tabs.getTabAt(5).getText().toString());
    }

    @Test
    public void refusedStorageShowsTheToastAndNoTabs() {
        HomeActivity home = askForLibraryFromHomesDrawer();
        // This test grants nothing, so the denial matches the permission's actual state.
        answerStorageRequest(home, PackageManager.PERMISSION_DENIED);
        idleFor(250);
        assertEquals(app.getString(R.string.action_deni), ShadowToast.getTextOfLatestToast());
        // answerStorageRequest has already consumed the permission prompt's intent, so a start of
        // the library would be the next one here. Null proves that none happened.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Opened all the same (as by another app), the library refuses likewise and builds no tabs.
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle();
        // MainActivity asks for storage itself during setup. Answering that request with a denial
        // must leave the pager without tabs.
        answerStorageRequest(main, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.action_deni), ShadowToast.getTextOfLatestToast());
        // Both the tab count and the missing adapter show that the pager is only built after a
        // grant.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.main_tabs)).getTabCount());
        assertNull(((ViewPager) main.findViewById(R.id.main_viewPager)).getAdapter());
    }

    private HomeActivity askForLibraryFromHomesDrawer() {
        HomeActivity home = track(Robolectric.buildActivity(HomeActivity.class).setup()).get();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Calls the navigation listener directly, just as a tap on the drawer's library item
        // would.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_library));
        idle();
        return home;
    }

    private void answerStorageRequest(Activity activity, int result) {
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        // Takes the request code from the activity's own last request, so the result reaches the
        // handler under the code the activity chose.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{result});
        idle();
    }

    @Test
    public void songsTabListsEverySongByTitle() {
        // The 12 songs come sorted by title: row 0 is Blue Hour (id 6), row 2 is Lantern (3) and
        // row 11 is Velvet Steps (7).
        RecyclerView songs = tab(openLibrary().get(), SONGS);
        assertEquals(12, songs.getAdapter().getItemCount());
        assertEquals("Blue Hour", text(songs, 0, R.id.msong_title));
        assertEquals("Mara Quintet", text(songs, 0, R.id.msong_artist));
        assertEquals("Velvet Steps", text(songs, 11, R.id.msong_title));
        // The same load also fills AppService.allSongs, which other screens read.
        assertEquals(12, AppService.getInstance().allSongs.size());
    }

    @Test
    public void albumsAndArtistsTabsListTheirRowsWithCounts() {
        MainActivity main = openLibrary().get();
        RecyclerView albums = tab(main, ALBUMS);
        // Five albums, sorted by title, with Circuits first and counting 2 songs.
        assertEquals(5, albums.getAdapter().getItemCount());
        assertEquals("Circuits", text(albums, 0, R.id.album_in_artist_title));
        assertEquals("2 songs", text(albums, 0, R.id.album_in_artist_song_count));

        RecyclerView artists = tab(main, ARTISTS);
        // Row 3 is artist 1, The Harbour Band, with albums 1 and 2 and songs 1 to 5. Its two
        // counts are joined by a bullet, U+2022.
        assertEquals(4, artists.getAdapter().getItemCount());
        assertEquals("The Harbour Band", text(artists, 3, R.id.m_artist_name));
        assertEquals("2 albums \u2022 5 songs", text(artists, 3, R.id.m_artist_album_song_count));
    }

    @Test
    public void genresTabListsEachGenreWithItsSongCount() {
        RecyclerView genres = tab(openLibrary().get(), GENRES);
        // Four genres. Rock holds 5 songs and Jazz holds 3 (6, 7 and 8). number() strips the words
        // around each count.
        assertEquals(4, genres.getAdapter().getItemCount());
        assertEquals("Rock", text(genres, 0, R.id.mgenres_title));
        assertEquals("5", number(text(genres, 0, R.id.mgenres_totoalSong)));
        assertEquals("Jazz", text(genres, 1, R.id.mgenres_title));
        assertEquals("3", number(text(genres, 1, R.id.mgenres_totoalSong)));
        assertRowsSpan(genres);
    }

    @Test
    public void playlistsTabPutsTheAutomaticRowsFirst() {
        RecyclerView playlists = tab(openLibrary().get(), PLAYLISTS);
        // The three automatic rows (last added, recently played, top tracks) come first. The two
        // stored playlists follow in name order, which the later Gym and Long Drive rows also bear
        // out.
        assertEquals(5, playlists.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.last_added), text(playlists, 0, R.id.mplaylist_title));
        assertEquals(app.getString(R.string.recently_played), text(playlists, 1, R.id.mplaylist_title));
        assertEquals(app.getString(R.string.top_tracks), text(playlists, 2, R.id.mplaylist_title));
        assertEquals("Favourites", text(playlists, 3, R.id.mplaylist_title));
        assertEquals("3", number(text(playlists, 3, R.id.mplaylist_totoalSong)));
        assertEquals("Road Trip", text(playlists, 4, R.id.mplaylist_title));
        assertRowsSpan(playlists);
    }

    @Test
    public void foldersTabCountsSongsPerFolderAlsoAfterReopening() {
        // AppService keeps its folder list between activities, so the second library opened here
        // has to produce the same four counts again.
        ActivityController<MainActivity> first = openLibrary();
        assertFolders(tab(first.get(), FOLDERS));

        // Destroyed by hand and dropped from opened, so that tearDown does not destroy it a second
        // time.
        first.pause().stop().destroy();
        opened.remove(first);
        assertFolders(tab(openLibrary().get(), FOLDERS));
    }

    private void assertFolders(RecyclerView folders) {
        assertEquals(4, folders.getAdapter().getItemCount());
        // in the order the songs tab (by title) first meets them
        String[] expected = {"Jazz 3", "Electronic 2", "Rock 5", "Download 2"};
        // Blue Hour opens Jazz, Glass City opens Electronic, Lantern opens Rock and Morning Song
        // opens Download, which gives the expected order.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(folders, i, R.id.mfolder_title) + " "
                    + number(text(folders, i, R.id.mfolder_totoalSong)));
        }
        assertRowsSpan(folders);
    }

    // ---------------------------------------------------------------------------------------
    // Songs

    @Test
    public void tappingASongPlaysItAndOpensNowPlaying() {
        MainActivity main = openLibrary().get();
        RecyclerView songs = tab(main, SONGS);
        // Row 2 of the by-title list is Lantern, id 3. The whole list of 12 becomes the queue,
        // positioned at 2.
        row(songs, 2).performClick();
        // The timed idle lets both the start of playback and the NowPlaying launch run on the
        // looper.
        idleFor(300);

        assertEquals(3, MusicPlayer.getCurrentAudioId());
        assertEquals(12, MusicPlayer.getQueue().length);
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertStarted(main, NowPlayingActivity.class);
    }

    @Test
    public void songMenuPlaysNextAndAddsToQueue() {
        MainActivity main = openLibrary().get();
        // The queue is [1, 2], playing at position 0, so play next must insert right after song 1.
        MusicPlayer.playAll(main, new long[]{1, 2}, 0, -1, com.cysalia.musicfree.utils.BoboUtils.IdType.NA, false);
        idle();
        RecyclerView songs = tab(main, SONGS);

        // Row 0, Blue Hour (6), goes right after the current song, and row 1, Glass City (10), is
        // appended, giving [1, 6, 2, 10].
        chooseFromPopup(row(songs, 0).findViewById(R.id.msong_popupmenu), R.id.popup_song_play_next);
        chooseFromPopup(row(songs, 1).findViewById(R.id.msong_popupmenu), R.id.popup_song_addto_queue);

        assertArrayEquals(new long[]{1, 6, 2, 10}, MusicPlayer.getQueue());
    }

    @Test
    public void songMenuAddsToANewAndToAnExistingPlaylist() {
        MainActivity main = openLibrary().get();
        RecyclerView songs = tab(main, SONGS);

        // Row 0, Blue Hour (6), goes to a new playlist. Row 0 of the chooser opens the name
        // dialog.
        chooseFromPopup(row(songs, 0).findViewById(R.id.msong_popupmenu), R.id.popup_song_addto_playlist);
        MaterialDialog chooser = latestMaterialDialog();
        chooseListItem(chooser, 0);
        MaterialDialog name = latestMaterialDialog();
        name.getInputEditText().setText("Gym");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // Row 1, Glass City (10), goes to the existing Gym playlist, so Gym ends up holding [6,
        // 10].
        chooseFromPopup(row(songs, 1).findViewById(R.id.msong_popupmenu), R.id.popup_song_addto_playlist);
        // rows: new playlist, then Favourites, Gym, Road Trip
        chooseListItem(latestMaterialDialog(), 2);
        idle();

        // The provider assigns Gym's id, so the test looks the playlist up by its name.
        assertEquals(Arrays.asList(6L, 10L), memberIds(playlistId("Gym")));
        // the library's poll reloads its playlists tab
        idleFor(300);
        RecyclerView playlists = tab(main, PLAYLISTS);
        // There are now six rows, with Gym at index 4, between Favourites and Road Trip.
        assertEquals(6, playlists.getAdapter().getItemCount());
        assertEquals("Gym", text(playlists, 4, R.id.mplaylist_title));
    }

    @Test
    public void songMenuGoesToTheAlbumWithItsTitleAndToTheArtist() {
        MainActivity main = openLibrary().get();
        RecyclerView songs = tab(main, SONGS);

        // Blue Hour (6) is on album 3, Late Sets, by artist 2, Mara Quintet. Each detail screen
        // shows that name as its action bar title.
        chooseFromPopup(row(songs, 0).findViewById(R.id.msong_popupmenu), R.id.popup_song_goto_album);
        AlbumDetailActivity album = open(assertStarted(main, AlbumDetailActivity.class), AlbumDetailActivity.class);
        assertEquals("Late Sets", album.getSupportActionBar().getTitle());

        chooseFromPopup(row(songs, 0).findViewById(R.id.msong_popupmenu), R.id.popup_song_goto_artist);
        ArtistDetailActivity artist = open(assertStarted(main, ArtistDetailActivity.class), ArtistDetailActivity.class);
        assertEquals("Mara Quintet", artist.getSupportActionBar().getTitle());

        // the same from a playlist page's row
        row(tab(main, PLAYLISTS), 3).performClick();
        PlaylistDetailActivity playlist = open(assertStarted(main, PlaylistDetailActivity.class), PlaylistDetailActivity.class);
        RecyclerView list = laidOut((RecyclerView) playlist.findViewById(R.id.playlist_detail_recyclerview));
        // Row 3 of the playlists tab is Favourites [6, 9, 3], and row 1 of its page is Night Drive
        // (9), by Pixel Garden. On this layout the menu button has its own id.
        chooseFromPopup(row(list, 1).findViewById(R.id.mqueue__popupmenu), R.id.popup_song_goto_artist);
        artist = open(assertStarted(playlist, ArtistDetailActivity.class), ArtistDetailActivity.class);
        assertEquals("Pixel Garden", artist.getSupportActionBar().getTitle());
    }

    @Test
    public void songMenuDeleteRemovesTheSongOnlyAfterConfirming() {
        MainActivity main = openLibrary().get();
        RecyclerView songs = tab(main, SONGS);

        // Row 0 is Blue Hour (6). The first attempt is cancelled and must change nothing.
        chooseFromPopup(row(songs, 0).findViewById(R.id.msong_popupmenu), R.id.popup_song_delete);
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(12, songs.getAdapter().getItemCount());

        chooseFromPopup(row(songs, 0).findViewById(R.id.msong_popupmenu), R.id.popup_song_delete);
        // Confirming deletes song 6 from the media library. The list drops to 11 rows and Glass
        // City moves to the top.
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(11, songs.getAdapter().getItemCount());
        assertEquals("Glass City", text(tab(main, SONGS), 0, R.id.msong_title));
        assertEquals(0, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=6"));
        // gone from the playlist it was in too
        assertEquals(Arrays.asList(9L, 3L), memberIds(1));
    }

    @Test
    public void songMenuSetsTheRingtoneAndShares() {
        MainActivity main = openLibrary().get();
        RecyclerView songs = tab(main, SONGS);

        // Row 2 is Lantern (3). The system ringtone setting must hold a content URI whose row is
        // that file, with is_ringtone set.
        chooseFromPopup(row(songs, 2).findViewById(R.id.msong_popupmenu), R.id.popup_song_ringtone);
        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        assertNotNull(ringtone);
        Cursor c = app.getContentResolver().query(Uri.parse(ringtone), new String[]{"_data", "is_ringtone"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("/sdcard/Music/Rock/Lantern.mp3", c.getString(0));
        assertEquals(1, c.getInt(1));
        c.close();

        // Sharing starts a chooser. The ACTION_SEND it wraps carries the song's MediaStore URI as
        // EXTRA_STREAM.
        chooseFromPopup(row(songs, 2).findViewById(R.id.msong_popupmenu), R.id.popup_song_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://media/external/audio/media/3"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---------------------------------------------------------------------------------------
    // Artist, genre, folder and playlist menus

    @Test
    public void artistMenuPlaysTheArtistsSongs() {
        MainActivity main = openLibrary().get();
        RecyclerView artists = tab(main, ARTISTS);
        // Row 3 is The Harbour Band. Play queues songs 1 to 5 in album and track order and opens
        // NowPlaying.
        chooseFromPopup(row(artists, 3).findViewById(R.id.m_artist_popupmenu), R.id.popup_song_play);

        assertArrayEquals(new long[]{1, 2, 3, 4, 5}, MusicPlayer.getQueue());
        assertStarted(main, NowPlayingActivity.class);
    }

    @Test
    public void genreMenuAddsTheGenreToAPlaylistAndQueue() {
        MainActivity main = openLibrary().get();
        RecyclerView genres = tab(main, GENRES);
        // Row 1 is Jazz. Row 2 of the chooser is Road Trip, after the new-playlist row and
        // Favourites, so 6, 8 and 7 are appended to [9, 2].
        chooseFromPopup(row(genres, 1).findViewById(R.id.mgenres_popupmenu), R.id.popup_song_addto_playlist);
        chooseListItem(latestMaterialDialog(), 2);
        idle();
        assertEquals(Arrays.asList(9L, 2L, 6L, 8L, 7L), memberIds(2));

        // The queue is empty before this, so add to queue leaves exactly Jazz's three songs.
        chooseFromPopup(row(genres, 1).findViewById(R.id.mgenres_popupmenu), R.id.popup_song_addto_queue);
        assertArrayEquals(new long[]{6, 8, 7}, MusicPlayer.getQueue());
    }

    @Test
    public void folderMenuPlaysItsSongsAndDeleteDropsTheRow() {
        MainActivity main = openLibrary().get();
        RecyclerView folders = tab(main, FOLDERS);
        // Row 3 is the Download folder, which holds songs 11 and 12.
        chooseFromPopup(row(folders, 3).findViewById(R.id.mfolder_popupmenu), R.id.popup_song_play);
        assertArrayEquals(new long[]{11, 12}, MusicPlayer.getQueue());

        // Once confirmed, deleting the folder removes its row, so four folders become three.
        chooseFromPopup(row(folders, 3).findViewById(R.id.mfolder_popupmenu), R.id.popup_song_delete);
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(3, folders.getAdapter().getItemCount());
    }

    @Test
    public void playlistMenuRenamesAndDeletesAStoredPlaylist() {
        MainActivity main = openLibrary().get();
        RecyclerView playlists = tab(main, PLAYLISTS);

        // Row 4 is Road Trip. Renamed to Long Drive, it keeps index 4 because it still sorts after
        // Favourites.
        chooseFromPopup(row(playlists, 4).findViewById(R.id.mplaylist_popupmenu), R.id.popup_rename_playlist);
        MaterialDialog rename = latestMaterialDialog();
        rename.getInputEditText().setText("Long Drive");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // The new name reaches the tab through the library's timed reload, so the test advances
        // the clock and looks the tab up again.
        idleFor(300);
        playlists = tab(main, PLAYLISTS);
        assertEquals("Long Drive", text(playlists, 4, R.id.mplaylist_title));

        // Row 3 is Favourites, id 1. Deleting it drops the tab to 4 rows and removes both the
        // playlist row and all of its members.
        chooseFromPopup(row(playlists, 3).findViewById(R.id.mplaylist_popupmenu), R.id.popup_song_delete);
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(4, playlists.getAdapter().getItemCount());
        assertEquals(0, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id=1"));
        assertEquals(0, count(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), null));
    }

    @Test
    public void autoPlaylistMenuPlaysLastAdded() {
        MainActivity main = openLibrary().get();
        chooseFromPopup(row(tab(main, PLAYLISTS), 0).findViewById(R.id.mplaylist_popupmenu), R.id.popup_song_play);
        // Last added plays in its own order, [11, 12, 9, 10], the same order its page shows in
        // automaticPlaylistsShowTheirOwnSongs.
        assertArrayEquals(new long[]{11, 12, 9, 10}, MusicPlayer.getQueue());
    }

    @Test
    public void withoutAutomaticListsTheFirstRowsMenuPlaysThatPlaylist() {
        // The preference is set before the library opens. With the automatic rows hidden, row 0 is
        // Favourites, and its menu must play [6, 9, 3].
        PreferencesUtility.getInstance(app).setToggleShowAutoPlaylist(false);
        MainActivity main = openLibrary().get();
        chooseFromPopup(row(tab(main, PLAYLISTS), 0).findViewById(R.id.mplaylist_popupmenu), R.id.popup_song_play);
        assertArrayEquals(new long[]{6, 9, 3}, MusicPlayer.getQueue());
    }

    @Test
    public void aMenuActionPickedBeforeItsLoadRunsActsOnItsOwnRow() {
        MainActivity main = openLibrary().get();
        // From here on, background loads wait in a list, so each pair of menu actions is picked
        // before either row's songs are loaded.
        List<Runnable> loads = holdLoads();
        // Play Road Trip [9, 2], then add Favourites [6, 9, 3]. Each action has to use its own
        // row's songs, which gives [9, 2, 6, 9, 3].
        chooseFromPopup(row(tab(main, PLAYLISTS), 4).findViewById(R.id.mplaylist_popupmenu), R.id.popup_song_play);
        chooseFromPopup(row(tab(main, PLAYLISTS), 3).findViewById(R.id.mplaylist_popupmenu), R.id.popup_song_addto_queue);
        runLoads(loads);
        idle();
        assertArrayEquals(new long[]{9, 2, 6, 9, 3}, MusicPlayer.getQueue());

        // Play artist row 3 (songs 1 to 5), then add artist row 0 (songs 11 and 12).
        chooseFromPopup(row(tab(main, ARTISTS), 3).findViewById(R.id.m_artist_popupmenu), R.id.popup_song_play);
        chooseFromPopup(row(tab(main, ARTISTS), 0).findViewById(R.id.m_artist_popupmenu), R.id.popup_song_addto_queue);
        runLoads(loads);
        idle();
        assertArrayEquals(new long[]{1, 2, 3, 4, 5, 11, 12}, MusicPlayer.getQueue());

        // Play Jazz [6, 8, 7], then add row 2, Electronic [10, 9].
        chooseFromPopup(row(tab(main, GENRES), 1).findViewById(R.id.mgenres_popupmenu), R.id.popup_song_play);
        chooseFromPopup(row(tab(main, GENRES), 2).findViewById(R.id.mgenres_popupmenu), R.id.popup_song_addto_queue);
        runLoads(loads);
        idle();
        assertArrayEquals(new long[]{6, 8, 7, 10, 9}, MusicPlayer.getQueue());

        // Play Download [11, 12], then add Jazz [6, 8, 7].
        chooseFromPopup(row(tab(main, FOLDERS), 3).findViewById(R.id.mfolder_popupmenu), R.id.popup_song_play);
        chooseFromPopup(row(tab(main, FOLDERS), 0).findViewById(R.id.mfolder_popupmenu), R.id.popup_song_addto_queue);
        runLoads(loads);
        idle();
        assertArrayEquals(new long[]{11, 12, 6, 8, 7}, MusicPlayer.getQueue());
    }

    // ---------------------------------------------------------------------------------------
    // Detail screens and their Shuffle buttons

    @Test
    public void albumPageListsItsSongsInTrackOrderAndShufflesThem() {
        MainActivity main = openLibrary().get();
        // Row 3 of the albums tab is Open Water, album 1.
        row(tab(main, ALBUMS), 3).performClick();
        AlbumDetailActivity album = open(assertStarted(main, AlbumDetailActivity.class), AlbumDetailActivity.class);
        assertEquals("Open Water", album.getSupportActionBar().getTitle());
        RecyclerView list = laidOut((RecyclerView) album.findViewById(R.id.album_detail_recyclerview));
        assertEquals(Arrays.asList("Northern Lights", "Tide Line", "Lantern"), titles(list, R.id.msong_title, 0));

        // The shuffle button queues all three songs and sets shuffle mode 1. A second tap must
        // keep mode 1 rather than switch it off.
        album.findViewById(R.id.album_detail_fab).performClick();
        idleFor(400);
        assertArrayEquals(new long[]{1, 2, 3}, MusicPlayer.getQueue());
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertStarted(album, NowPlayingActivity.class);
        album.findViewById(R.id.album_detail_fab).performClick();
        idleFor(400);
        assertEquals(1, MusicPlayer.getShuffleMode());
    }

    @Test
    public void artistPageShowsItsAlbumStripAndSongs() {
        MainActivity main = openLibrary().get();
        row(tab(main, ARTISTS), 3).performClick();
        ArtistDetailActivity artist = open(assertStarted(main, ArtistDetailActivity.class), ArtistDetailActivity.class);
        assertEquals("The Harbour Band", artist.getSupportActionBar().getTitle());
        // Row 0 of this list is the album strip, so the song titles start at row 1.
        RecyclerView list = laidOut((RecyclerView) artist.findViewById(R.id.artist_detail_recyclerview));
        assertEquals(Arrays.asList("Northern Lights", "Tide Line", "Lantern", "Paper Boats", "Signal Fire"),
                titles(list, R.id.msong_title, 1));
        // The song rows span the list's width, as assertRowsSpan checks for the tabs.
        assertEquals(list.getWidth(), row(list, 1).getWidth());

        // The strip is a RecyclerView of its own inside row 0. Its row 1 is Paper Boats, album 2.
        RecyclerView strip = laidOut((RecyclerView) row(list, 0).findViewById(R.id.artistdetail_recycler_view_album));
        assertEquals(Arrays.asList("Open Water", "Paper Boats"), titles(strip, R.id.album_in_artist_title, 0));
        row(strip, 1).performClick();
        AlbumDetailActivity album = open(assertStarted(artist, AlbumDetailActivity.class), AlbumDetailActivity.class);
        assertEquals("Paper Boats", album.getSupportActionBar().getTitle());

        // The same shuffle button as on the album page, here over all five of the artist's songs.
        artist.findViewById(R.id.fab).performClick();
        idleFor(400);
        assertArrayEquals(new long[]{1, 2, 3, 4, 5}, MusicPlayer.getQueue());
        assertEquals(1, MusicPlayer.getShuffleMode());
        artist.findViewById(R.id.fab).performClick();
        idleFor(400);
        assertEquals(1, MusicPlayer.getShuffleMode());
    }

    @Test
    public void artistPageDeleteDropsTheRowAndLaterRowsPlayTheirOwnSong() {
        MainActivity main = openLibrary().get();
        row(tab(main, ARTISTS), 3).performClick();
        ArtistDetailActivity artist = open(assertStarted(main, ArtistDetailActivity.class), ArtistDetailActivity.class);
        RecyclerView list = laidOut((RecyclerView) artist.findViewById(R.id.artist_detail_recyclerview));
        // Row 2 is Tide Line (2). After the delete the rows shift up, so row 2 then shows Lantern.
        chooseFromPopup(row(list, 2).findViewById(R.id.msong_popupmenu), R.id.popup_song_delete);
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Northern Lights", "Lantern", "Paper Boats", "Signal Fire"),
                titles(list, R.id.msong_title, 1));

        // Tapping the new row 2 must play Lantern (3) from a queue of the four songs left, not the
        // song that used to sit at that position.
        row(list, 2).performClick();
        idleFor(100);
        assertArrayEquals(new long[]{1, 3, 4, 5}, MusicPlayer.getQueue());
        assertEquals(3, MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void detailPagesWaitForTheirSongsToLoad() {
        MainActivity main = openLibrary().get();
        // Loads are held, so each detail screen's song list is still empty when its shuffle button
        // is tapped. None of the three taps may queue anything.
        List<Runnable> loads = holdLoads();
        row(tab(main, ARTISTS), 3).performClick();
        open(assertStarted(main, ArtistDetailActivity.class), ArtistDetailActivity.class).findViewById(R.id.fab).performClick();
        row(tab(main, GENRES), 2).performClick();
        open(assertStarted(main, GenresDetailActivity.class), GenresDetailActivity.class).findViewById(R.id.fab).performClick();
        row(tab(main, FOLDERS), 0).performClick();
        open(assertStarted(main, FolderDetailActivity.class), FolderDetailActivity.class).findViewById(R.id.fab).performClick();
        idleFor(400);
        assertEquals(0, MusicPlayer.getQueue().length);

        row(tab(main, PLAYLISTS), 3).performClick();
        PlaylistDetailActivity playlist = open(assertStarted(main, PlaylistDetailActivity.class), PlaylistDetailActivity.class);
        RecyclerView list = (RecyclerView) playlist.findViewById(R.id.playlist_detail_recyclerview);
        // The background work is done here, but its result is posted to the main looper, so the
        // adapter only fills after idle.
        runLoads(loads);
        // the load's result waits for the main thread, and the list with it
        assertEquals(0, list.getAdapter().getItemCount());
        idle();
        // Favourites' three songs.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void genreFolderAndPlaylistPagesListTheirSongs() {
        MainActivity main = openLibrary().get();
        // Row 2 of genres is Electronic. Its page lists Glass City and Night Drive by title.
        row(tab(main, GENRES), 2).performClick();
        GenresDetailActivity genre = open(assertStarted(main, GenresDetailActivity.class), GenresDetailActivity.class);
        assertEquals("Electronic", ((TextView) genre.findViewById(R.id.txtPlaylistName)).getText().toString());
        assertEquals(Arrays.asList("Glass City", "Night Drive"),
                titles(laidOut((RecyclerView) genre.findViewById(R.id.genres_detail_recyclerview)), R.id.msong_title, 0));

        // Row 0 of folders is Jazz.
        row(tab(main, FOLDERS), 0).performClick();
        FolderDetailActivity folder = open(assertStarted(main, FolderDetailActivity.class), FolderDetailActivity.class);
        assertEquals("Jazz", ((TextView) folder.findViewById(R.id.txtPlaylistName)).getText().toString());
        assertEquals(Arrays.asList("Blue Hour", "Small Talk", "Velvet Steps"),
                titles(laidOut((RecyclerView) folder.findViewById(R.id.folder_detail_recyclerview)), R.id.msong_title, 0));

        row(tab(main, PLAYLISTS), 3).performClick();
        PlaylistDetailActivity playlist = open(assertStarted(main, PlaylistDetailActivity.class), PlaylistDetailActivity.class);
        assertEquals("Favourites", ((TextView) playlist.findViewById(R.id.txtPlaylistName)).getText().toString());
        // The playlist page keeps the playlist's own order rather than title order: Blue Hour (6),
        // Night Drive (9), Lantern (3). Its rows use the queue-row layout ids.
        assertEquals(Arrays.asList("Blue Hour", "Night Drive", "Lantern"),
                titles(laidOut((RecyclerView) playlist.findViewById(R.id.playlist_detail_recyclerview)), R.id.mqueue_song_title, 0));
        assertRowsSpan((RecyclerView) playlist.findViewById(R.id.playlist_detail_recyclerview));
    }

    // ---------------------------------------------------------------------------------------
    // Playlist page edits and the automatic lists

    @Test
    public void playlistPageSavesDragAndSwipe() {
        MainActivity main = openLibrary().get();
        row(tab(main, PLAYLISTS), 3).performClick();
        PlaylistDetailActivity playlist = open(assertStarted(main, PlaylistDetailActivity.class), PlaylistDetailActivity.class);
        RecyclerView list = laidOut((RecyclerView) playlist.findViewById(R.id.playlist_detail_recyclerview));
        // The page's adapter takes the drag and swipe callbacks itself, so the test feeds it the
        // calls the touch helper would make.
        com.cysalia.musicfree.helpers.ItemTouchHelperAdapter rows =
                (com.cysalia.musicfree.helpers.ItemTouchHelperAdapter) list.getAdapter();

        // what the item touch helper reports for a drag of row 0 down two places, then a swipe
        rows.onItemMove(0, 1);
        // [6, 9, 3] becomes [9, 6, 3] after the first step and [9, 3, 6] after this one, and the
        // stored playlist follows.
        rows.onItemMove(1, 2);
        assertEquals(Arrays.asList(9L, 3L, 6L), memberIds(1));
        // Swiping row 0 removes song 9 from both the stored playlist and the list.
        rows.onItemDismiss(0);
        assertEquals(Arrays.asList(3L, 6L), memberIds(1));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void playlistPageRowMenuPlaysNextAndDeletes() {
        MainActivity main = openLibrary().get();
        row(tab(main, PLAYLISTS), 3).performClick();
        PlaylistDetailActivity playlist = open(assertStarted(main, PlaylistDetailActivity.class), PlaylistDetailActivity.class);
        RecyclerView list = laidOut((RecyclerView) playlist.findViewById(R.id.playlist_detail_recyclerview));
        // Row 2 is Lantern. Play next on an empty queue gives [3], and the playlist page itself
        // must not change.
        chooseFromPopup(row(list, 2).findViewById(R.id.mqueue__popupmenu), R.id.popup_song_play_next);
        assertArrayEquals(new long[]{3}, MusicPlayer.getQueue());
        assertEquals(Arrays.asList("Blue Hour", "Night Drive", "Lantern"), titles(list, R.id.mqueue_song_title, 0));

        // Row 0 is Blue Hour. Confirming removes it from the playlist, which leaves Night Drive
        // and Lantern.
        chooseFromPopup(row(list, 0).findViewById(R.id.mqueue__popupmenu), R.id.popup_song_delete);
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Night Drive", "Lantern"), titles(list, R.id.mqueue_song_title, 0));
    }

    @Test
    public void aRecordedPlayRaisesTheAutomaticPlaylistCounts() {
        MainActivity main = openLibrary().get();
        // Playing song 3 once records a play. After the timed reload, the recently played row (1)
        // and the top tracks row (2) each count one song.
        MusicPlayer.playAll(main, new long[]{3}, 0, -1, com.cysalia.musicfree.utils.BoboUtils.IdType.NA, false);
        idleFor(300);
        assertEquals("1", number(text(tab(main, PLAYLISTS), 1, R.id.mplaylist_totoalSong)));
        assertEquals("1", number(text(tab(main, PLAYLISTS), 2, R.id.mplaylist_totoalSong)));
    }

    @Test
    public void automaticPlaylistsShowTheirOwnSongs() {
        // Song 8 is played once, then song 2 twice, with looper time advanced between the calls.
        // Recently played lists song 2 first as the latest, and top tracks lists it first with two
        // plays against one.
        TopTracksLoader.addPlayed(app, 8);
        TopTracksLoader.addPlayed(app, 2);
        idleFor(10);
        TopTracksLoader.addPlayed(app, 2);
        MainActivity main = openLibrary().get();

        // Row 0, last added, lists songs 11, 12, 9 and 10.
        assertEquals(Arrays.asList("Morning Song", "Rain Letter", "Night Drive", "Glass City"), autoList(main, 0));
        assertEquals(Arrays.asList("Tide Line", "Small Talk"), autoList(main, 1));
        assertEquals(Arrays.asList("Tide Line", "Small Talk"), autoList(main, 2));
    }

    private List<String> autoList(MainActivity main, int row) {
        // Opens the automatic row's page and reads its titles starting from row 0.
        row(tab(main, PLAYLISTS), row).performClick();
        PlaylistDetailActivity page = open(assertStarted(main, PlaylistDetailActivity.class), PlaylistDetailActivity.class);
        return titles(laidOut((RecyclerView) page.findViewById(R.id.playlist_detail_recyclerview)), R.id.mqueue_song_title, 0);
    }

    // ---------------------------------------------------------------------------------------
    // Library search

    @Test
    public void searchFindsSongsByTitleOrArtistAndATapPlays() {
        MainActivity main = openLibrary().get();
        // The search menu item opens SearchLibraryActivity.
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchLibraryActivity search = open(assertStarted(main, SearchLibraryActivity.class), SearchLibraryActivity.class);
        TextView input = (TextView) search.findViewById(R.id.search_library_input);
        RecyclerView songs = (RecyclerView) search.findViewById(R.id.search_library_songs);

        // Matching ignores case: "light" finds Northern Lights.
        input.setText("light");
        assertEquals(Arrays.asList("Northern Lights"), titles(laidOut(songs), R.id.msong_title, 0));
        // "quintet" matches no title, but it matches artist 2, Mara Quintet, so that artist's
        // three songs appear in title order and the artists section is shown.
        input.setText("quintet");
        assertEquals(Arrays.asList("Blue Hour", "Small Talk", "Velvet Steps"), titles(laidOut(songs), R.id.msong_title, 0));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_library_artists).getVisibility());

        // Row 1 of these results is Small Talk, id 8.
        row(laidOut(songs), 1).performClick();
        idleFor(300);
        assertEquals(8, MusicPlayer.getCurrentAudioId());
        assertStarted(search, NowPlayingActivity.class);
    }

    @Test
    public void searchResultMenuQueuesTheSong() {
        MainActivity main = openLibrary().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchLibraryActivity search = open(assertStarted(main, SearchLibraryActivity.class), SearchLibraryActivity.class);
        ((TextView) search.findViewById(R.id.search_library_input)).setText("quintet");
        RecyclerView songs = (RecyclerView) search.findViewById(R.id.search_library_songs);

        // Row 1, Small Talk (8), is added to the empty queue.
        chooseFromPopup(row(songs, 1).findViewById(R.id.msong_popupmenu), R.id.popup_song_addto_queue);
        assertArrayEquals(new long[]{8}, MusicPlayer.getQueue());
    }

    // ---------------------------------------------------------------------------------------
    // The library drawer

    @Test
    public void drawerOpensSettingsSleepTimerAndEqualizer() {
        MainActivity main = openLibrary().get();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);

        // performIdentifierAction runs the drawer menu's item handling, as a tap on the item
        // would.
        drawer.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertStarted(main, SettingActivity.class);

        drawer.getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        // The sleep timer is a plain AlertDialog, not a MaterialDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        drawer.getMenu().performIdentifierAction(R.id.nav_equalizer, 0);
        // The equalizer is the system's audio effect panel, opened by intent action.
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
                shadowOf(main).getNextStartedActivity().getAction());
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        opened.add(c);
        return c;
    }

    private ActivityController<MainActivity> openLibrary() {
        // Both storage permissions are granted before setup, so MainActivity builds its tabs
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = track(Robolectric.buildActivity(MainActivity.class).setup());
        // The inline loads post their results to the main looper, and idling it lets those results
        // fill the tabs.
        idle();
        return main;
    }

    /** Brings up the screen an intent starts, as Android would. */
    private <T extends Activity> T open(Intent intent, Class<T> type) {
        T activity = track(Robolectric.buildActivity(type, intent).setup()).get();
        idle();
        return activity;
    }

    private static Intent assertStarted(Activity from, Class<? extends Activity> type) {
        // Idles first, because a click may only have posted the start.
        idle();
        // getNextStartedActivity removes the intent it returns, so each start is asserted once and
        // the next call sees the following one.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    private static RecyclerView tab(MainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewPager);
        // Reads the fragment's view, so getItem must hand back the page already attached to the
        // pager. A newly made fragment would have no view.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return laidOut((RecyclerView) page.getView().findViewById(R.id.m_list_recyclerview));
    }

    /** Lays a list out tall enough to hold every row. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        laidOut(list);
        // findViewHolderForAdapterPosition only finds rows that are laid out, and the tall layout
        // above makes every row exist.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Rows as wide as the list, their menu button at its right edge. */
    private static void assertRowsSpan(RecyclerView list) {
        assertEquals(list.getWidth(), row(list, 0).getWidth());
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** "12" from " 12 Songs". */
    private static String number(String count) {
        return count.trim().split(" ")[0];
    }

    private static List<String> titles(RecyclerView list, int id, int from) {
        List<String> titles = new ArrayList<>();
        // from skips header rows, such as the album strip at the top of the artist page.
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(list, i, id));
        }
        return titles;
    }

    /** Opens a row's popup menu and picks the item, as a tap on it would. */
    private void chooseFromPopup(View menuButton, int itemId) {
        menuButton.performClick();
        idle();
        // The popup menu shows as a PopupWindow whose content holds a ListView of MenuItems.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = findListView(popup.getContentView());
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                // performItemClick runs the menu's click handling, and the window is then closed
                // by hand.
                list.performItemClick(null, i, i);
                popup.dismiss();
                idle();
                return;
            }
        }
        // Names the missing item by its resource entry name.
        throw new AssertionError("menu has no item " + app.getResources().getResourceEntryName(itemId));
    }

    private static MaterialDialog latestMaterialDialog() {
        // Idles first, so a dialog whose show was posted is already the latest one.
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseListItem(MaterialDialog dialog, int position) {
        // MaterialDialog lists its items in a RecyclerView, and a click on a row chooses that
        // item.
        row(dialog.getRecyclerView(), position).performClick();
        idle();
    }

    private long playlistId(String name) {
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{name}, null);
        // Fails if no playlist has that name.
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private List<Long> memberIds(long playlistId) {
        // Members come in play_order, so the list reflects the playlist's stored order.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{"audio_id"}, null, null, "play_order");
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        return ids;
    }

    private int count(Uri uri, String selection) {
        // A null selection counts every row under the URI.
        Cursor c = app.getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void idle() {
        // Runs everything already due on the main looper without moving its clock. Delayed posts
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the background loads until runLoads, as a busy phone would. */
    private static List<Runnable> holdLoads() {
        List<Runnable> loads = new ArrayList<>();
        // Replaces the inline executor set in setUp for the rest of the test, so tasks go into the
        // list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        return loads;
    }

    /** Runs the held loads in order; their results then wait for the main looper. */
    private static void runLoads(List<Runnable> loads) {
        while (!loads.isEmpty()) loads.remove(0).run();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running every post that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
