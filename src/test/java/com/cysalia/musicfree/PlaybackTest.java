/*
 * Drives the app's playback end to end under Robolectric: each test builds real activities, lets
 * them bind to one created MusicService, taps views, and then checks the MusicPlayer calls, the
 * text on screen and the rows behind the content resolver. setUp resets the shared AppService
 * singleton and registers the library provider, the storage permissions and the shadow player's
 * media info before any activity is built. Every activity launched afterwards therefore sees the
 * same library, a fixed 180-second track length and track API URLs on a loopback server. The tests
 * move time only by idling the main looper, so each tap is followed by an idle that lets posted
 * work such as binding, player callbacks and screen refreshes run before the asserts. tearDown
 * clears MusicPlayer.mService so the next test binds to its own new service.
 */
package com.cysalia.musicfree;

import static com.cysalia.musicfree.ScreenHelpers.count;
import static com.cysalia.musicfree.ScreenHelpers.findList;
import static com.cysalia.musicfree.ScreenHelpers.layout;
import static com.cysalia.musicfree.ScreenHelpers.shownPopupList;
import static com.cysalia.musicfree.ScreenHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysalia.musicfree.Activity.HomeActivity;
import com.cysalia.musicfree.Activity.MainActivity;
import com.cysalia.musicfree.Activity.NowPlayingActivity;
import com.cysalia.musicfree.Activity.OnlineMp3Activity;
import com.cysalia.musicfree.Activity.PlayingQueueActivity;
import com.cysalia.musicfree.Activity.PlayingQueueStreamingActivity;
import com.cysalia.musicfree.Activity.PlaylistDetailActivity;
import com.cysalia.musicfree.Dataloaders.SongLoader;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.OnlineViewModel.AdapterForItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.adapter.Adapter_MPlaylist;
import com.cysalia.musicfree.adapter.Adapter_MSong;
import com.cysalia.musicfree.adapter.Adapter_Song_Sort;
import com.cysalia.musicfree.stubs.MediaLibraryProvider;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.TrackVideoApiServer;

/**
 * Playback through the screens: the music service bound as Android would bind it, the media
 * library stand-in as the device library, the track API stand-in on loopback for streams.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Length every shadow data source reports, in ms: 180000 ms is 3:00. The seek bar maximum, the
     * "3:00" total-time text and the idle that waits out a whole track all come from it.
     */
    private static final int TRACK_MS = 180000;
    /**
     * Static and started lazily, so one loopback server on an ephemeral port is shared by every
     * test in the class; nothing here stops it.
     */
    private static TrackVideoApiServer server;

    private Application app;
    private AppService state;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp starts the server; later tests reuse its base URL.
        if (server == null) {
            server = TrackVideoApiServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        // Android's part: the device library, storage permission, media info for the shadow player.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaLibraryProvider.AUTHORITY);
        // Grants both the older storage permission and the newer audio-media permission, the
        // latter by its string name, so whichever one the app checks on the running SDK level is
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_AUDIO");
        // Every data source given to a shadow player gets a 180000 ms track with a preparation
        // delay of 0. One test replaces this provider to accept only a content URI.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // AppService is a singleton whose fields outlive a test, so every field a test can change
        // is reset here. isStreamingMusic starts true so that a local tap can be seen to turn it
        // false.
        state = AppService.getInstance();
        // Both API versions point at the same loopback server; the trailing slash is appended to
        // the server's base URL.
        state.trackApiV2Url = server.baseUrl() + "/";
        state.trackApiV1Url = server.baseUrl() + "/";
        state.isStreamingMusic = true;
        state.alarmState = 0;
        state.pendingIntent = null;
        state.currentAudioId = 0;
        state.currentAudioIdPlayingQueue = 0;
        state.openCount = -1;
        state.isNeedToNavigation = false;
        state.isInGlobalCategory = false;
        state.isUserTouch = false;
        // Fresh lists, so songs loaded or tracks liked by an earlier test cannot leak into this
        // one.
        state.allSongs = new ArrayList<>();
        state.itemcloudsYouHaveLiked = new ArrayList<>();
        // Started last, after the state reset, so the service's onCreate sees the reset singleton.
        startService();
    }

    @After
    public void tearDown() {
        // MusicPlayer keeps the bound service in a static field; clearing it makes the next test
        // bind to that test's own new service instead of one whose controller has gone.
        MusicPlayer.mService = null;
    }

    /** The service as the system would run it: created once, answering every bind. */
    private void startService() {
        // Only create() runs: onCreate is called, but no start command is delivered.
        service = Robolectric.buildService(MusicService.class).create();
        // Hands the binder from a single onBind call to every later bindService for this
        // component, so all activities share one service instance. The survival test calls this
        // again to model a new process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
    }

    // ------------------------------------------------------------------ helpers

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs each task due within that
        // window; anything scheduled later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // short idle then lets posted work, such as the service connection callback, run before
        // the caller reads the screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(20);
        return activity;
    }

    private static <T extends Activity> T launch(Class<T> type) {
        // Plain explicit intent for the class, for screens that need no extras or data.
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that this activity started, checking that it is the expected one. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each follow consumes one start
        // from that activity.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        // Compares class names, so a start of the wrong screen fails here with a clear message
        // instead of later on a missing view.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(type, started);
    }

    private static void tap(Activity activity, int id) {
        // performClick runs the click listener at once; work it posts still needs an idle.
        activity.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        CharSequence text = ((TextView) root.findViewById(id)).getText();
        // A null text stays null instead of becoming the string "null".
        return text == null ? null : text.toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(RecyclerView list, int i) {
        // A RecyclerView only has views for laid-out positions, and findViewByPosition returns
        // null for any other. Scrolling and then forcing a layout makes row i exist before it is
        // looked up.
        list.scrollToPosition(i);
        layout(list);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** Taps the item with this title in the popup menu that is showing. */
    private static void tapPopupItem(String title) {
        ListView list = shownPopupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                // Passes the child view, position and id, the same arguments a real tap hands to
                // the list's item click listener, which runs the menu item's action.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test with the missing title rather than letting the tap pass silently.
        throw new AssertionError("no menu item " + title);
    }

    private long[] libraryIds() {
        // Ids come back in SongLoader's order, and the tests use that order as the queue order
        // when they call playAll.
        ArrayList<M_Song> songs = SongLoader.getAllSongs(app);
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).getId();
        }
        return ids;
    }

    private int playlistEntriesOf(long songId) {
        int entries = 0;
        // Sums, over every playlist, the member rows with this audio id; a song in one playlist
        // once and in another twice gives 3.
        Cursor all = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
        while (all.moveToNext()) {
            // One member query per playlist, filtered to this song's audio_id.
            Cursor members = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", all.getLong(0)),
                    new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, "audio_id=?", new String[]{String.valueOf(songId)}, null);
            entries += members.getCount();
            members.close();
        }
        all.close();
        return entries;
    }

    private String titleOf(long id) {
        // Reads the title straight from the media content provider, independent of any screen, as
        // the expected value.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, "_id=?", new String[]{String.valueOf(id)}, null);
        c.moveToFirst();
        String title = c.getString(0);
        c.close();
        return title;
    }

    /** Now Playing over a local queue started as the library's song rows start it. */
    private NowPlayingActivity nowPlayingLocal(long[] ids, int position) {
        // MainActivity comes up first so a screen is bound to the service before playAll is
        // called; the queue is ids, starting at index position.
        launch(MainActivity.class);
        MusicPlayer.playAll(app, ids, position, -1, BoboUtils.IdType.NA, false);
        return launch(NowPlayingActivity.class);
    }

    private static Dialog openSleepTimer(Runnable open) {
        // open performs whatever shows the dialog; after 10 ms the latest dialog the shadow
        // recorded is that one, and it must be showing.
        open.run();
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ShadowAlarmManager alarms(Context context) {
        // The shadow records each alarm set through the system alarm manager, so tests can read,
        // count and fire them.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    // ------------------------------------------------------------------ 1. local songs

    @Test
    public void songTapPlaysFromThatSongAndTransportFollows() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // One-element holder because the polling lambda can only capture effectively final locals.
        final RecyclerView[] songs = new RecyclerView[1];
        // Polls until the song list exists with more than three rows, so rows 2 and 3 can be read.
        waitFor("song list", () -> {
            songs[0] = findList(main.getWindow().getDecorView(), Adapter_MSong.class);
            return songs[0] != null && count(songs[0]) > 3;
        });
        // Titles are read before the tap so the Now Playing text can be compared to them
        // afterwards.
        String second = text(row(songs[0], 2), R.id.msong_title);
        String third = text(row(songs[0], 3), R.id.msong_title);
        String thirdArtist = text(row(songs[0], 3), R.id.msong_artist);
        // Tapping row 2 queues the list, starts at that song and starts Now Playing, which follow
        // then opens.
        row(songs[0], 2).performClick();
        idle(100);

        NowPlayingActivity now = follow(main, NowPlayingActivity.class);
        idle(100);
        assertEquals(second, text(now, R.id.txt_title_playing_song));
        assertTrue(MusicPlayer.isPlaying());
        // A local-song tap clears the streaming flag that setUp set to true.
        assertFalse(state.isStreamingMusic);

        // Play/pause toggles; 300 ms gives the service time to change state before isPlaying is
        // read.
        tap(now, R.id.btnPlayPause);
        idle(300);
        assertFalse(MusicPlayer.isPlaying());
        tap(now, R.id.btnPlayPause);
        idle(300);
        assertTrue(MusicPlayer.isPlaying());

        // Next moves to row 3's song and updates both title and artist; previous then returns to
        // row 2's song.
        tap(now, R.id.btnPlayNextSong);
        idle(300);
        assertEquals(third, text(now, R.id.txt_title_playing_song));
        assertEquals(thirdArtist, text(now, R.id.txt_artist_playing_song));
        tap(now, R.id.btnPlayPreviousSong);
        idle(300);
        assertEquals(second, text(now, R.id.txt_title_playing_song));

        SeekBar seekBar = now.findViewById(R.id.seekBar);
        assertEquals(TRACK_MS, seekBar.getMax());
        // Calls the listener directly, as a user drag to 90000 ms would, with fromUser true. 90000
        // ms shows as 1:30 and the 180000 ms length as 3:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        idle(100);
        assertEquals("1:30", text(now, R.id.txtCurrentTime));
        assertEquals("3:00", text(now, R.id.txtTotalTime));
    }

    // ------------------------------------------------------------------ 2. shuffle and repeat

    @Test
    public void shuffleAndRepeatButtonsCycleAndObeyAtQueueEnd() {
        long[] ids = libraryIds();
        // Starts on the last index, so next has no following entry.
        NowPlayingActivity now = nowPlayingLocal(ids, ids.length - 1);
        idle(100);
        // Repeat off: next at the end of the queue stops there.
        tap(now, R.id.btnPlayNextSong);
        idle(300);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(ids.length - 1, MusicPlayer.getQueuePosition());

        // Each tap moves repeat one step, 0 to 1 to 2 and back to 0. At 2, next from the end wraps
        // to index 0.
        tap(now, R.id.btnRepeatSong);
        assertEquals(1, MusicPlayer.getRepeatMode());
        tap(now, R.id.btnRepeatSong);
        assertEquals(2, MusicPlayer.getRepeatMode());
        tap(now, R.id.btnPlayNextSong);
        idle(300);
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertEquals(titleOf(ids[0]), text(now, R.id.txt_title_playing_song));

        // Repeat current: the track that ends starts again.
        tap(now, R.id.btnRepeatSong);
        tap(now, R.id.btnRepeatSong);
        assertEquals(1, MusicPlayer.getRepeatMode());
        // Idles past the whole 180000 ms track, so the completion runs; the position stays 0 and
        // playback goes on.
        idle(TRACK_MS + 100);
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());

        // Turning shuffle on also moves repeat from 1 to 2, as the next assert shows; a second tap
        // turns shuffle off.
        tap(now, R.id.btnShuffle);
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(2, MusicPlayer.getRepeatMode());
        tap(now, R.id.btnShuffle);
        assertEquals(0, MusicPlayer.getShuffleMode());
    }

    // ------------------------------------------------------------------ 3. streams

    private OnlineMp3Activity onlinePage() throws Exception {
        // Set before the launch so the page is built with the flag on.
        state.isInGlobalCategory = true;
        OnlineMp3Activity page = launch(OnlineMp3Activity.class);
        // Polls until the track list, loaded from the loopback server, shows more than three rows.
        waitFor("tracks", () -> findList(page.getWindow().getDecorView(),
                AdapterForItemCloud.class) != null
                && count(findList(page.getWindow().getDecorView(),
                AdapterForItemCloud.class)) > 3);
        return page;
    }

    @Test
    public void trackTapStreamsAndQueueEditsFollow() throws Exception {
        OnlineMp3Activity page = onlinePage();
        RecyclerView tracks = findList(page.getWindow().getDecorView(),
                AdapterForItemCloud.class);
        String first = text(row(tracks, 0), R.id.item_cloud_txt_title);
        String third = text(row(tracks, 2), R.id.item_cloud_txt_title);
        // Tapping a row queues the whole list, so the queue starts with size entries.
        int size = count(tracks);
        // Row 1 is tapped, so the current entry is at index 1.
        row(tracks, 1).performClick();
        idle(200);
        NowPlayingActivity now = follow(page, NowPlayingActivity.class);
        idle(100);
        assertTrue(MusicPlayer.isPlaying());
        // The service's playlist text holds the loopback base URL, which shows the stream entries
        // come from the server.
        assertTrue(MusicPlayer.getStringOfPlaylistFromService().contains(server.baseUrl()));
        assertEquals(text(row(tracks, 1), R.id.item_cloud_txt_title), text(now, R.id.txt_title_playing_song));

        // Play next, then add to queue, from the track list's row menu.
        row(tracks, 0).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Play next");
        idle(200);
        row(tracks, 2).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Add to queue");
        idle(200);
        ArrayList<ItemCloud> queue = MusicPlayer.getStreamingPlaylist();
        assertEquals(size + 2, queue.size());
        assertEquals(first, queue.get(2).getTitle());
        assertEquals(third, queue.get(size + 1).getTitle());

        // The streaming queue screen: remove the entry before the current one.
        tap(now, R.id.btnGotoPlaylist);
        PlayingQueueStreamingActivity queueScreen = follow(now, PlayingQueueStreamingActivity.class);
        RecyclerView rows = queueScreen.findViewById(R.id.recyclerView);
        assertEquals(size + 2, count(rows));
        long playing = MusicPlayer.getCurrentAudioId();
        // Removing entry 0, which sits before the current entry at 1, shifts the current entry to
        // position 0 while the same audio id keeps playing.
        row(rows, 0).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Remove from queue");
        idle(300);
        assertEquals(size + 1, count(rows));
        assertEquals(size + 1, MusicPlayer.getStreamingPlaylist().size());
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertEquals(playing, MusicPlayer.getCurrentAudioId());

        // The entry after the current one is now the play-next insert, row 0's track.
        MusicPlayer.next();
        idle(100);
        assertEquals(first, MusicPlayer.getTrackName());
    }

    @Test
    public void streamQueueSurvivesTheAppClosing() throws Exception {
        OnlineMp3Activity page = onlinePage();
        RecyclerView tracks = findList(page.getWindow().getDecorView(),
                AdapterForItemCloud.class);
        // Row 3 is tapped, so the queue position to restore is 3.
        row(tracks, 3).performClick();
        idle(200);
        // Built through a controller so its lifecycle can be run down step by step below.
        ActivityController<NowPlayingActivity> now = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        idle(100);
        String queue = MusicPlayer.getStringOfPlaylistFromService();
        String title = MusicPlayer.getTrackName();
        // Closed: the screens stop (saving the queue) and the process with its service goes.
        now.pause().stop().destroy();
        // Destroying the service and clearing the static reference models the process going;
        // startService then builds a new service instance.
        service.destroy();
        MusicPlayer.mService = null;

        startService();
        HomeActivity home = launch(HomeActivity.class);
        // Broadcast as the system would on a network change; the restored queue is checked only
        // after it and the idle that follows.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(queue, MusicPlayer.getStringOfPlaylistFromService());
        // The same queue text, position 3 and title come back, but paused, and the streaming flag
        // stays on.
        assertEquals(3, MusicPlayer.getQueuePosition());
        assertEquals(title, MusicPlayer.getTrackName());
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(state.isStreamingMusic);
        // The bottom bar's play button plays it.
        tap(home, R.id.btn_pause_play);
        idle(300);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(title, text(home, R.id.txt_binding_playing_song_title_main));
    }

    // ------------------------------------------------------------------ 4. local queue screen

    @Test
    public void localQueueScreenTapDragSwipeAndAddAllToPlaylist() throws Exception {
        long[] ids = libraryIds();
        // Plays the library from index 1, so the queue screen opens with every library song.
        NowPlayingActivity now = nowPlayingLocal(ids, 1);
        tap(now, R.id.btnGotoPlaylist);
        PlayingQueueActivity queueScreen = follow(now, PlayingQueueActivity.class);
        RecyclerView rows = queueScreen.findViewById(R.id.playing_queue_recyclerview);
        // Waits until the queue screen has one row per queued id.
        waitFor("queue rows", () -> count(rows) == ids.length);
        assertEquals(titleOf(ids[3]), text(row(rows, 3), R.id.mqueue_song_title));

        // Tapping row 3 jumps playback to that entry.
        row(rows, 3).performClick();
        idle(200);
        assertEquals(3, MusicPlayer.getQueuePosition());
        assertEquals(ids[3], MusicPlayer.getCurrentAudioId());

        // Drag the playing row up two places, a step at a time: the same track keeps playing.
        Adapter_Song_Sort adapter = (Adapter_Song_Sort) rows.getAdapter();
        // Calls the adapter as the drag helper would, one step per call. After 3 to 2 and 2 to 1,
        // the playing song sits at index 1 and the queue position follows it.
        adapter.onItemMove(3, 2);
        adapter.onItemMove(2, 1);
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(ids[3], MusicPlayer.getCurrentAudioId());
        assertEquals(ids[3], MusicPlayer.getQueue()[1]);

        // Swipe away the first row.
        adapter.onItemDismiss(0);
        waitFor("removal", () -> MusicPlayer.getQueue().length == ids.length - 1);
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertEquals(ids[3], MusicPlayer.getCurrentAudioId());
        assertEquals(ids.length - 1, count(rows));

        // The whole queue into a new playlist.
        tap(queueScreen, R.id.btnAddToPlaylist);
        idle(100);
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = choose.getRecyclerView();
        // Row 0 of the playlist chooser opens a second dialog that asks for a new playlist's name.
        row(choices, 0).performClick();
        idle(100);
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Queue copy");
        // The positive button creates the "Queue copy" playlist from the whole queue.
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        Cursor playlists = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{"Queue copy"}, null);
        assertTrue(playlists.moveToFirst());
        long playlistId = playlists.getLong(0);
        playlists.close();
        // Members are read in play order so they can be compared to the queue entry by entry.
        Cursor members = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        long[] queue = MusicPlayer.getQueue();
        assertEquals(queue.length, members.getCount());
        // Each queue id, in order, must match the next member row.
        for (long id : queue) {
            members.moveToNext();
            assertEquals(id, members.getLong(0));
        }
        members.close();
    }

    @Test
    public void queueScreenTakesTheLoadedQueueOnTheMainThread() {
        long[] ids = libraryIds();
        launch(MainActivity.class);
        MusicPlayer.playAll(app, ids, 2, -1, BoboUtils.IdType.NA, false);
        List<Runnable> background = new ArrayList<>();
        // From here, AsyncTask background work is collected in the list instead of running, so the
        // test decides when it runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        PlayingQueueActivity queueScreen = launch(PlayingQueueActivity.class);
        RecyclerView rows = queueScreen.findViewById(R.id.playing_queue_recyclerview);
        // The queue is read in the background; until the result is back on the main thread, the
        // list's rows are the ones it was told of.
        background.forEach(Runnable::run);
        assertEquals(0, count(rows));
        // Idling delivers the result; the rows then match the queue started at index 2.
        idle(100);
        assertEquals(ids.length, count(rows));
        assertEquals(titleOf(ids[2]), text(row(rows, 2), R.id.mqueue_song_title));
    }

    @Test
    public void queueRowMenuAfterSwipesActsOnTheRowsOwnSong() throws Exception {
        long[] ids = libraryIds();
        // The queue starts at index 0, so index 0 stays the playing entry through both swipes.
        NowPlayingActivity now = nowPlayingLocal(ids, 0);
        tap(now, R.id.btnGotoPlaylist);
        PlayingQueueActivity queueScreen = follow(now, PlayingQueueActivity.class);
        RecyclerView rows = queueScreen.findViewById(R.id.playing_queue_recyclerview);
        waitFor("queue rows", () -> count(rows) == ids.length);
        // Lets the list finish its posted work before the swipes.
        idle(600);

        // Two swipes: the rows on screen below them are not bound again.
        Adapter_Song_Sort adapter = (Adapter_Song_Sort) rows.getAdapter();
        // Two removals at index 1 drop ids[1] and then ids[2], leaving ids[0], ids[3], ids[4],
        // ids[5] and the rest. The row at adapter position 3 therefore holds ids[5].
        adapter.onItemDismiss(1);
        adapter.onItemDismiss(1);
        waitFor("removals", () -> MusicPlayer.getQueue().length == ids.length - 2);
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.mqueue__popupmenu).performClick();
        // Play next from that row's menu must move ids[5] in right after the playing entry, to
        // index 1.
        tapPopupItem(queueScreen.getString(R.string.play_next));

        assertEquals(ids[5], MusicPlayer.getQueue()[1]);
    }

    // ------------------------------------------------------------------ 5. sleep timer

    @Test
    public void sleepTimerFromNowPlayingCountsDownStopsAndPausesWhenItFires() throws Exception {
        NowPlayingActivity now = nowPlayingLocal(libraryIds(), 0);
        Dialog dialog = openSleepTimer(() -> tap(now, R.id.btnSleep));
        ((EditText) dialog.findViewById(R.id.editText_minute)).setText("5");
        dialog.findViewById(R.id.btnStart).performClick();
        idle(1500);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(now).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Opened again, the dialog shows the countdown and a stop button.
        dialog = openSleepTimer(() -> tap(now, R.id.btnSleep));
        idle(200);
        // Reopened after about 1.7 s, the dialog shows the time left as m:ss; the pattern accepts
        // 4:50 to 4:59.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.editText_minute).matches("4:5\\d"));
        assertEquals(now.getString(R.string.stop), text(dialog.getWindow().getDecorView(), R.id.btnStart));

        // The same button, now labelled stop, cancels the alarm and flips its label back to start.
        dialog.findViewById(R.id.btnStart).performClick();
        assertNull(alarms(now).getNextScheduledAlarm());
        assertEquals(now.getString(R.string.start), text(dialog.getWindow().getDecorView(), R.id.btnStart));

        // Again, and let it fire.
        ((EditText) dialog.findViewById(R.id.editText_minute)).setText("1");
        dialog.findViewById(R.id.btnStart).performClick();
        alarm = alarms(now).getNextScheduledAlarm();
        assertTrue(MusicPlayer.isPlaying());
        // Fires the alarm's PendingIntent at once instead of waiting a minute; the idle lets its
        // handling pause playback and reset both the state field and the stored interval to 0.
        alarm.operation.send();
        idle(200);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(0, state.alarmState);
        assertEquals(0, PreferencesUtility.getInstance(now).getAlarmInterval());
        // Reopened after firing, the dialog offers start again.
        dialog = openSleepTimer(() -> tap(now, R.id.btnSleep));
        idle(200);
        assertEquals(now.getString(R.string.start), text(dialog.getWindow().getDecorView(), R.id.btnStart));
    }

    @Test
    public void sleepTimerFromLibraryDrawerSetsAndStopsTheAlarm() throws Exception {
        long[] ids = libraryIds();
        MainActivity main = launch(MainActivity.class);
        MusicPlayer.playAll(main, ids, 0, -1, BoboUtils.IdType.NA, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opens the dialog through the drawer's handler with the sleep-timer menu item, as a
        // drawer tap would.
        Dialog dialog = openSleepTimer(() -> main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sleep_timer)));
        ((EditText) dialog.findViewById(R.id.editText_minute)).setText("2");
        dialog.findViewById(R.id.btnStart).performClick();
        idle(200);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(main).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertNotNull(alarm.operation);
        // Two minutes less about 200 ms shows as 1:5x.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.editText_minute).matches("1:5\\d"));

        dialog = openSleepTimer(() -> main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sleep_timer)));
        // The reopened dialog's button stops the running timer, leaving no alarm.
        dialog.findViewById(R.id.btnStart).performClick();
        assertNull(alarms(main).getNextScheduledAlarm());

        ((EditText) dialog.findViewById(R.id.editText_minute)).setText("2");
        dialog.findViewById(R.id.btnStart).performClick();
        // Started again and fired at once; playback must stop.
        alarms(main).getNextScheduledAlarm().operation.send();
        idle(200);
        assertFalse(MusicPlayer.isPlaying());
    }

    // ------------------------------------------------------------------ 6. Now Playing tools, opening a file

    @Test
    public void nowPlayingShareEqualizerAndAddToPlaylist() throws Exception {
        long[] ids = libraryIds();
        // The singleton's song list is filled from the library before Now Playing opens.
        state.allSongs = SongLoader.getAllSongs(app);
        NowPlayingActivity now = nowPlayingLocal(ids, 2);
        idle(100);

        tap(now, R.id.btnShare);
        Intent share = shadowOf(now).getNextStartedActivity();
        // Share is wrapped in a chooser; the inner intent's stream extra is the content URI of
        // ids[2], the playing song.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(ids[2])),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(now, R.id.btnEqualizer);
        Intent equalizer = shadowOf(now).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, equalizer.getAction());
        // The equalizer intent carries the player's current audio session id.
        assertEquals(MusicPlayer.getAudioSessionId(), equalizer.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        // Into the first stored playlist: the playing song gains one more playlist entry.
        int before = playlistEntriesOf(ids[2]);
        tap(now, R.id.btnAddToPlaylist);
        idle(100);
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        // Row 1 of the chooser is the first stored playlist, since row 0 opens the new-playlist
        // dialog; the song's entry count must go up by exactly one.
        row(choose.getRecyclerView(), 1).performClick();
        idle(100);
        assertEquals(before + 1, playlistEntriesOf(ids[2]));
    }

    @Test
    public void audioFileFromAnotherAppPlays() {
        ArrayList<M_Song> songs = SongLoader.getAllSongs(app);
        // A library song whose file path is opened as a file URI, sent explicitly to MainActivity
        // as an outside app's view intent would be.
        M_Song song = songs.get(4);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new java.io.File(song.getFilePath())))
                .setClass(app, MainActivity.class);
        MainActivity main = launch(MainActivity.class, view);
        // 700 ms lets the library screen resolve the file to its song, start it and start Now
        // Playing.
        idle(700);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(song.getId(), MusicPlayer.getCurrentAudioId());
        assertEquals(song.getTitle(), MusicPlayer.getTrackName());
        assertFalse(state.isStreamingMusic);
        NowPlayingActivity now = follow(main, NowPlayingActivity.class);
        idle(100);
        assertEquals(song.getTitle(), text(now, R.id.txt_title_playing_song));
    }

    @Test
    public void audioContentFromAnotherAppPlays() {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, libraryIds()[4]);
        // The device opens the content by its URI; there is no file at the URI's path.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
        // Checks that the manifest routes an audio/mpeg view intent to MainActivity before
        // launching it explicitly.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MainActivity main = launch(MainActivity.class, view.setClass(app, MainActivity.class));
        idle(700);
        assertTrue(MusicPlayer.isPlaying());
        follow(main, NowPlayingActivity.class);

        // A view intent without data opens the library and leaves the queue as it is.
        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW).setClass(app, MainActivity.class));
        idle(700);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(1, MusicPlayer.getQueue().length);
    }

    @Test
    public void likeWhileNoStreamEntryPlaysDoesNothing() {
        // Streaming, with no entry playing: the player's queue position is -1.
        NowPlayingActivity now = launch(NowPlayingActivity.class);
        // setUp left streaming on and nothing has played, so there is no current entry.
        assertEquals(-1, MusicPlayer.getQueuePosition());
        // In this state the button adds nothing to the liked list.
        tap(now, R.id.btnAddToPlaylist);
        assertTrue(state.itemcloudsYouHaveLiked.isEmpty());
    }

    @Test
    public void videoSearchAfterASkipIsKeptForTheSongSearched() throws Exception {
        long[] ids = libraryIds();
        launch(MainActivity.class);
        // A two-song queue, so one next moves from ids[0] to ids[1].
        MusicPlayer.playAll(app, new long[]{ids[0], ids[1]}, 0, -1, BoboUtils.IdType.NA, false);
        List<Runnable> background = new ArrayList<>();
        // Holds Now Playing's background search until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // No album art here: Now Playing searches the song's video in the background.
        NowPlayingActivity now = launch(NowPlayingActivity.class);
        // Polls until the activity's search field has been set, which shows the search for ids[0]
        // has started.
        waitFor("the video search", () -> ReflectionHelpers.getField(now, "youtube") != null);
        // The user skips before the search ends: what it found (or not) is kept for its own song.
        MusicPlayer.next();
        // The held search finishes only after the skip; its result must be keyed to ids[0], the
        // song it searched for, and not to ids[1], which plays now.
        background.forEach(Runnable::run);
        idle(10);
        assertTrue(OriUtil.getRecent(app).containsKey(String.valueOf(ids[0])));
        assertFalse(OriUtil.getRecent(app).containsKey(String.valueOf(ids[1])));
    }

    // ------------------------------------------------------------------ 7. bottom bars

    @Test
    public void bottomBarsMirrorAndDriveThePlayer() {
        long[] ids = libraryIds();
        MainActivity main = launch(MainActivity.class);
        MusicPlayer.playAll(main, ids, 0, -1, BoboUtils.IdType.NA, false);
        idle(200);
        // The library screen's bottom bar shows the playing title and its skip and pause buttons
        // drive the service.
        assertEquals(titleOf(ids[0]), text(main, R.id.txt_binding_playing_song_title_main));
        tap(main, R.id.btn_skip_next);
        idle(400);
        assertEquals(titleOf(ids[1]), text(main, R.id.txt_binding_playing_song_title_main));
        tap(main, R.id.btn_pause_play);
        idle(400);
        assertFalse(MusicPlayer.isPlaying());

        HomeActivity home = launch(HomeActivity.class);
        // The home screen gets the same broadcast as after a network change before its bar is
        // read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(200);
        // The home bar shows ids[1], the track the library bar left paused; play and previous
        // there act on the same service.
        assertEquals(titleOf(ids[1]), text(home, R.id.txt_binding_playing_song_title_main));
        tap(home, R.id.btn_pause_play);
        idle(400);
        assertTrue(MusicPlayer.isPlaying());
        tap(home, R.id.btn_skip_pre);
        idle(400);
        assertEquals(titleOf(ids[0]), text(home, R.id.txt_binding_playing_song_title_main));
    }

    // ------------------------------------------------------------------ play history, leaving the app

    private List<String> autoPlaylist(int type) throws Exception {
        // The playlist type is read from the singleton, so it is set before the detail screen
        // launches; the tests use 1 for recently played and 2 for top tracks.
        state.flap_Playlist_Type = type;
        PlaylistDetailActivity detail = launch(PlaylistDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.playlist_detail_recyclerview);
        // Exactly two rows are expected, since only ids[5] and ids[6] have been played.
        waitFor("auto playlist", () -> count(rows) == 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(rows); i++) {
            titles.add(text(row(rows, i), R.id.mqueue_song_title));
        }
        return titles;
    }

    @Test
    public void playedSongsShowInRecentlyPlayedAndTopTracks() throws Exception {
        long[] ids = libraryIds();
        MainActivity main = launch(MainActivity.class);
        // ids[5] starts by playAll and again by previous at position 0, while ids[6] starts once
        // by next. The 1 s idles let each start be recorded.
        MusicPlayer.playAll(app, new long[]{ids[5], ids[6]}, 0, -1, BoboUtils.IdType.NA, false);
        idle(1000);
        MusicPlayer.previous(app, true);
        idle(1000);
        MusicPlayer.next();
        idle(1000);
        List<String> recent = autoPlaylist(1);
        List<String> top = autoPlaylist(2);
        // Recently played lists ids[6], the last started, first; top tracks lists ids[5] first.
        assertEquals(titleOf(ids[6]), recent.get(0));
        assertEquals(titleOf(ids[5]), recent.get(1));
        assertEquals(titleOf(ids[5]), top.get(0));
        assertEquals(titleOf(ids[6]), top.get(1));

        // "Play" from the Recently played row's menu in the library's playlists tab.
        ((ViewPager) main.findViewById(R.id.main_viewPager)).setCurrentItem(4);
        idle(100);
        RecyclerView playlists = findList(main.getWindow().getDecorView(), Adapter_MPlaylist.class);
        row(playlists, 1).findViewById(R.id.mplaylist_popupmenu).performClick();
        tapPopupItem(main.getString(R.string.play));
        // Play from that row's menu replaces the queue with the history order, ids[6] then ids[5];
        // the wait covers the asynchronous load.
        waitFor("recently played queue", () -> MusicPlayer.getQueue()[0] == ids[6]);
        assertEquals(ids[6], MusicPlayer.getQueue()[0]);
        assertEquals(ids[5], MusicPlayer.getQueue()[1]);
    }

    @Test
    public void leavingTheAppPausesPlayback() {
        // Built through a controller so the screen can be taken down below.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(20);
        MusicPlayer.playAll(app, libraryIds(), 0, -1, BoboUtils.IdType.NA, false);
        assertTrue(MusicPlayer.isPlaying());
        // The last screen goes through pause, stop and destroy, as when the user leaves the app.
        home.pause().stop().destroy();
        // The last screen unbound: Android tells the service.
        service.unbind();
        assertFalse(MusicPlayer.isPlaying());
    }
}
