/*
 * Checks how the music service handles its stream queue when tracks are inserted, removed, moved,
 * repeated, shuffled, serialized to a string, or added while local songs play. Each test goes
 * through the static MusicPlayer calls to a real MusicService that setUp builds with Robolectric
 * and binds, so setUp must run before any MusicPlayer call and tearDown detaches it. The shadow
 * media player reports a fixed length for every source, and tests drive time by hand: idle() runs
 * pending main-looper work, and finishTrack() moves the clock past the end of the current track so
 * completion fires.
 */
package com.cysalia.musicfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The queue rules of the music service, through MusicPlayer, on a stream queue of loopback URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackQueueRulesTest {

    /**
     * Duration the shadow player reports for every data source; finishTrack idles TRACK_MS + 1 =
     * 60001 ms so the current track is surely past its end.
     */
    private static final int TRACK_MS = 60000;

    @Before
    public void setUp() {
        // Android's part: the shadow player needs media info for every data source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // create() runs the service's onCreate before it is bound, so the binder returned below
        // belongs to a started service.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Calls go through the IBoBoService interface, as they would from the app.
        MusicPlayer.mService = IBoBoService.Stub.asInterface(service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Clears the static reference so no later test reaches the service built for this one.
        MusicPlayer.mService = null;
    }

    private static ItemCloud track(int n) {
        // Every field depends on n, so entries are distinct; for example, track(7) has title
        // "Track 7", author "Artist 7" and the extra strings "107" and "7".
        return new ItemCloud("Track " + n, "Artist " + n, "http://127.0.0.1:1/art/" + n + "-large.jpg",
                "http://127.0.0.1:1/tracks/" + n + "/stream", String.valueOf(100 + n), String.valueOf(n));
    }

    private static ArrayList<ItemCloud> tracks(int count) {
        ArrayList<ItemCloud> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(track(i));
        }
        return items;
    }

    private static void idle() {
        // Runs only work already due on the main looper; the clock does not advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finishTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS + 1));
    }

    private static void stream(int count, int position) {
        // The idle after this lets the service's posted prepare and start work run, so the track
        // at position is playing when the test continues.
        MusicPlayer.streamAll(tracks(count), position, false);
        idle();
    }

    @Test
    public void insertClampsToTheQueue() {
        stream(3, 1);
        // With three entries playing index 1, position 1000 is clamped to the end (index 3); the
        // insert at -5 below is clamped to index 0, which pushes Track 7 to index 4 and the
        // current track from 1 to 2.
        MusicPlayer.addSongtoPlayingList(track(7), 1000);
        MusicPlayer.addSongtoPlayingList(track(8), -5);
        ArrayList<ItemCloud> queue = MusicPlayer.getStreamingPlaylist();
        assertEquals(5, queue.size());
        assertEquals("Track 8", queue.get(0).getTitle());
        assertEquals("Track 7", queue.get(4).getTitle());
        // The inserted entry before it moved the current one along.
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertEquals("Track 1", MusicPlayer.getTrackName());
    }

    @Test
    public void removingBeforeAtAndAfterTheCurrentEntry() {
        stream(5, 2);
        long playingId = MusicPlayer.getCurrentAudioId();
        // Removing index 4, after the current index 2, leaves the position unchanged; removing
        // index 0, before it, shifts the position down to 1 with the same track and id.
        MusicPlayer.removeStreamQueue(4);
        assertEquals(2, MusicPlayer.getQueuePosition());
        MusicPlayer.removeStreamQueue(0);
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(playingId, MusicPlayer.getCurrentAudioId());
        assertEquals("Track 2", MusicPlayer.getTrackName());

        // Removing the current entry hands index 1 to the former Track 3, which starts after idle
        // with a new id, leaving 5 - 3 = 2 entries.
        MusicPlayer.removeStreamQueue(1);
        idle();
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals("Track 3", MusicPlayer.getTrackName());
        assertNotEquals(playingId, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(2, MusicPlayer.getStreamingPlaylist().size());
    }

    @Test
    public void moveKeepsTheCurrentTrack() {
        stream(4, 1);
        // Order is [0,2,3,1], so position 3; moving 0 to the end gives [2,3,1,0] and position 2;
        // moving index 3 to the front gives [0,2,3,1] and position 3 again.
        MusicPlayer.moveQueueItem(1, 3);
        assertEquals(3, MusicPlayer.getQueuePosition());
        MusicPlayer.moveQueueItem(0, 3);
        assertEquals(2, MusicPlayer.getQueuePosition());
        MusicPlayer.moveQueueItem(3, 0);
        assertEquals(3, MusicPlayer.getQueuePosition());
        assertEquals("Track 1", MusicPlayer.getTrackName());
        assertEquals("Track 1", MusicPlayer.getStreamingPlaylist().get(3).getTitle());
        assertEquals("Track 0", MusicPlayer.getStreamingPlaylist().get(0).getTitle());
    }

    @Test
    public void repeatAtTheEndOfTheQueue() {
        stream(2, 1);
        // Repeat off: the last track ends and playback stops there.
        finishTrack();
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(1, MusicPlayer.getQueuePosition());

        // Two cycles from the default reach mode 2, under which the last track's completion wraps
        // to position 0; a third cycle wraps back to 0 and a fourth gives 1.
        MusicPlayer.cycleRepeat();
        MusicPlayer.cycleRepeat();
        assertEquals(2, MusicPlayer.getRepeatMode());
        // Playback stopped at the end, so this resumes it before the next completion.
        MusicPlayer.playOrPause();
        finishTrack();
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.cycleRepeat();
        assertEquals(0, MusicPlayer.getRepeatMode());
        MusicPlayer.cycleRepeat();
        assertEquals(1, MusicPlayer.getRepeatMode());
        // In mode 1 the finished track replays, so the position stays at 0.
        finishTrack();
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void shuffleVisitsEveryEntryOnceThenObeysRepeat() {
        stream(4, 0);
        MusicPlayer.cycleShuffle();
        HashSet<Integer> seen = new HashSet<>();
        HashSet<Long> ids = new HashSet<>();
        seen.add(MusicPlayer.getQueuePosition());
        ids.add(MusicPlayer.getCurrentAudioId());
        for (int i = 0; i < 3; i++) {
            // The starting entry plus three skips gives four positions, which must all differ for
            // a four-entry queue.
            MusicPlayer.next();
            idle();
            seen.add(MusicPlayer.getQueuePosition());
            ids.add(MusicPlayer.getCurrentAudioId());
        }
        assertEquals(4, seen.size());
        // Every streamed entry has its own id, none a media library id nor an "unset" value.
        assertEquals(4, ids.size());
        for (long id : ids) {
            // Streamed entries get negative ids below -2, so they cannot collide with media
            // library ids.
            assertTrue(id < -2);
        }
        // The shuffle order did not reorder the queue.
        assertEquals("Track 0", MusicPlayer.getStreamingPlaylist().get(0).getTitle());

        int last = MusicPlayer.getQueuePosition();
        // With repeat off and every entry visited, next stops playback and keeps the position.
        MusicPlayer.next();
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(last, MusicPlayer.getQueuePosition());

        // Mode 2 lets next begin a new shuffle round, which picks a position other than the last
        // one.
        MusicPlayer.cycleRepeat();
        MusicPlayer.cycleRepeat();
        MusicPlayer.next();
        idle();
        assertTrue(MusicPlayer.isPlaying());
        assertNotEquals(last, MusicPlayer.getQueuePosition());

        // Previous goes back along the shuffle history.
        int now = MusicPlayer.getQueuePosition();
        MusicPlayer.previous(null, true);
        assertEquals(last, MusicPlayer.getQueuePosition());
    }

    @Test
    public void streamQueueStringReadsBackAsTheSameTracks() {
        ArrayList<ItemCloud> sent = tracks(3);
        MusicPlayer.streamAll(sent, 0, false);
        // Read straight after streamAll without idling, so the string is written when the queue is
        // set.
        ArrayList<ItemCloud> back = MusicPlayer.getItemsFromString(MusicPlayer.getStringOfPlaylistFromService());
        assertEquals(sent.size(), back.size());
        for (int i = 0; i < sent.size(); i++) {
            assertEquals(sent.get(i).getId(), back.get(i).getId());
            assertEquals(sent.get(i).getTitle(), back.get(i).getTitle());
            assertEquals(sent.get(i).getAuthor(), back.get(i).getAuthor());
            assertEquals(sent.get(i).getImageThumb_Url(), back.get(i).getImageThumb_Url());
            assertEquals(sent.get(i).getView_count(), back.get(i).getView_count());
            assertEquals(sent.get(i).getLike_count(), back.get(i).getLike_count());
        }
    }

    @Test
    public void streamItemAddedWhileLocalSongsPlayStartsAStreamQueue() {
        MusicPlayer.playAll(null, new long[]{11, 12}, 1, -1, com.cysalia.musicfree.utils.BoboUtils.IdType.NA, false);
        assertEquals(0, MusicPlayer.getStreamingPlaylist().size());
        // Adding a stream item while local ids play replaces the local queue with a one-entry
        // stream queue, starts that item and sets the service's streaming flag.
        MusicPlayer.addSongtoPlayingList(track(4), 1000);
        idle();
        assertEquals(1, MusicPlayer.getStreamingPlaylist().size());
        assertEquals(0, MusicPlayer.getQueue().length);
        assertEquals("Track 4", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        assertTrue(com.cysalia.musicfree.MyService.AppService.getInstance().isStreamingMusic);
    }
}
