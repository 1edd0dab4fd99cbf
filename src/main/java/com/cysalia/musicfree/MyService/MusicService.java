/*
 * Drives one MediaPlayer from either a local queue of song ids or a stream queue of ItemCloud
 * entries, with a shared position, shuffle history and play flags. Binder calls arrive through
 * ServiceStub and land on the service's own methods, most of them synchronized, as are the player
 * callbacks. Every change of entry goes through openCurrent, which resets the player and loads the
 * entry; onPrepared then starts it when mPlaying is set. Completion and errors choose the
 * following entry with nextPosition and move there with goTo. Queue edits remap mPlayPos, mHistory
 * and mPlayed so they keep naming the same entries.
 */
package com.cysalia.musicfree.MyService;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.cysalia.musicfree.Dataloaders.TopTracksLoader;
import com.cysalia.musicfree.IBoBoService;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Plays both queues on one MediaPlayer: local songs (MediaStore ids) and streamed tracks
 * (ItemCloud, played from getId()). Only one queue is active at a time. The queue position is an
 * index into the queue as shown: shuffle picks the next index at random and keeps a history for
 * previous, it does not reorder. The screens poll it through MusicPlayer and hear about changes
 * through the broadcasts BaseActivity registers.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Every broadcast action shares this prefix; receivers must match these exact strings.
     */
    private static final String PREFIX = "com.cysalia.tubemixcloudmusic.";
    public static final String META_CHANGED = PREFIX + "metachanged";
    public static final String PLAYSTATE_CHANGED = PREFIX + "playstatechanged";
    public static final String PLAYLIST_CHANGED = PREFIX + "playlistchanged";
    public static final String REFRESH = PREFIX + "refresh";
    public static final String TRACK_ERROR = PREFIX + "trackerror";

    /**
     * One stub for the service's whole life; onBind hands the same one to every client.
     */
    private final IBinder mBinder = new ServiceStub();
    private MediaPlayer mPlayer;

    /**
     * Chooses which queue queueSize, openCurrent and removeEntry work on; setting one queue clears
     * the other.
     */
    private boolean mStreaming = false;
    /**
     * MediaStore ids, or synthetic negative ids for files opened by path.
     */
    private final ArrayList<Long> mQueue = new ArrayList<>();
    private final ArrayList<ItemCloud> mStreamQueue = new ArrayList<>();
    /** A synthetic id per stream entry: negative, never -1 or -2, so never a MediaStore id. */
    private final ArrayList<Long> mStreamIds = new ArrayList<>();
    /**
     * Counts down from -3 and is never reset, not even by clearQueue, so synthetic ids stay unique
     * across stream queues and opened files.
     */
    private long mNextSyntheticId = -3;
    /** Opened files that the media library does not know, by their synthetic id. */
    private final HashMap<Long, String> mFilePaths = new HashMap<>();
    /**
     * -1 means no entry is chosen; otherwise an index into the active queue.
     */
    private int mPlayPos = -1;

    /**
     * Only the value 1 turns shuffle on; any other value plays in order.
     */
    private int mShuffleMode = 0;
    /**
     * 1 repeats the current track on completion, 2 wraps the queue at its end; other values stop
     * at the end.
     */
    private int mRepeatMode = 0;
    /** Positions left behind, for previous in shuffle mode. */
    private final ArrayList<Integer> mHistory = new ArrayList<>();
    /** Positions played in the current shuffle round. */
    private final ArrayList<Integer> mPlayed = new ArrayList<>();
    private final Random mRandom = new Random();

    /** True while playback is wanted, including while a stream prepares. */
    private boolean mPlaying = false;
    /**
     * The player may be read for position, duration and seek only while this is true.
     */
    private boolean mPrepared = false;
    /**
     * Set from openCurrent until onPrepared or trackFailed; play checks it to avoid opening the
     * same entry twice.
     */
    private boolean mPreparing = false;
    /**
     * Whether this opening of a local track has been counted as played.
     */
    private boolean mCounted = false;
    /**
     * Failed entries in a row; a successful prepare clears it.
     */
    private int mFailures = 0;

    /**
     * Metadata of the loaded entry, set in openCurrent and readMetadata; for streams the id is the
     * synthetic one and the album is -1.
     */
    private long mAudioId = -1;
    private long mAlbumId = -1;
    private String mTrackName;
    private String mArtistName;

    @Override
    public void onCreate() {
        super.onCreate();
        // The single player is reused for every entry, and a saved stream queue is restored so
        // screens find it after a restart.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        restoreStreamQueue();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: the system recreates the service after killing it, which runs onCreate and the
        // stream restore again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Every screen is gone. HomeActivity sets the force-pause flag when it is destroyed, that is
     * when the user leaves the app: playback then pauses.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (PreferencesUtility.getInstance(this).isForcePause()) {
            pause();
        }
        // Returning true asks for onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player; mPlayer must not be used after this.
        mPlayer.release();
    }

    /**
     * The stream queue that BaseActivity.onStop saved comes back at its saved position, ready
     * but not playing.
     */
    private synchronized void restoreStreamQueue() {
        PreferencesUtility preferences = PreferencesUtility.getInstance(this);
        // Only a saved stream queue is brought back; with the flag false nothing is restored.
        if (!preferences.getRecentStreamingType()) {
            return;
        }
        ArrayList<ItemCloud> items = MusicPlayer.getItemsFromString(preferences.getRecentPlaylist());
        if (items.isEmpty()) {
            return;
        }
        setStreamQueue(items);
        // Clamps the saved position to the list: saved 7 with 5 items gives 4, saved -1 gives 0.
        mPlayPos = Math.max(0, Math.min(preferences.getRecentPosition(), items.size() - 1));
        openCurrent(false);
    }

    private void notifyChange(String action) {
        // setPackage limits the broadcast to this app's own receivers.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    private int queueSize() {
        return mStreaming ? mStreamQueue.size() : mQueue.size();
    }

    /**
     * Starts a fresh shuffle round; the current entry counts as played, so nextPosition does not
     * pick it first.
     */
    private void resetHistory() {
        mHistory.clear();
        mPlayed.clear();
        if (mShuffleMode == 1 && mPlayPos >= 0) {
            mPlayed.add(mPlayPos);
        }
    }

    /**
     * mFilePaths and mPlayPos are left to the caller.
     */
    private void setStreamQueue(ArrayList<ItemCloud> items) {
        mStreaming = true;
        mQueue.clear();
        mStreamQueue.clear();
        mStreamIds.clear();
        mStreamQueue.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            // Each item gets a fresh synthetic id from the shared counter.
            mStreamIds.add(mNextSyntheticId--);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The player

    /** Loads the entry at mPlayPos; it starts once prepared when play is true. */
    private void openCurrent(boolean play) {
        mPlaying = play;
        // Prepared and counted state are cleared first, so after a failure the service reads as
        // not prepared and position() gives 0.
        mPrepared = false;
        mPreparing = true;
        mCounted = false;
        // reset returns the player to idle, which a new setDataSource needs.
        mPlayer.reset();
        try {
            if (mStreaming) {
                ItemCloud item = mStreamQueue.get(mPlayPos);
                mAudioId = mStreamIds.get(mPlayPos);
                mAlbumId = -1;
                mTrackName = item.getTitle();
                mArtistName = item.getAuthor();
                // Sent before preparing, so screens show the new title while a stream buffers.
                notifyChange(META_CHANGED);
                mPlayer.setDataSource(item.getId());
                // Asynchronous: onPrepared or onError follows later through the listeners set in
                // onCreate.
                mPlayer.prepareAsync();
            } else {
                mAudioId = mQueue.get(mPlayPos);
                // A stored path means a file the library lacks; without one the id builds a
                // MediaStore content URI.
                String path = mFilePaths.get(mAudioId);
                readMetadata(mAudioId, path);
                notifyChange(META_CHANGED);
                if (path == null) {
                    mPlayer.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioId));
                } else if (path.startsWith("content://")) {
                    mPlayer.setDataSource(this, Uri.parse(path));
                } else {
                    mPlayer.setDataSource(path);
                }
                // Local sources prepare synchronously, and calling onPrepared directly starts
                // playback as soon as prepare returns.
                mPlayer.prepare();
                onPrepared(mPlayer);
            }
        } catch (Exception e) {
            // A failed lookup, setDataSource or prepare takes the same path as a player error.
            trackFailed();
        }
    }

    private void readMetadata(long id, String path) {
        // A path-opened file knows only its last segment, so "/sdcard/Music/a.mp3" is titled
        // "a.mp3" with no artist or album.
        mTrackName = path == null ? null : Uri.parse(path).getLastPathSegment();
        mArtistName = null;
        mAlbumId = -1;
        if (path != null) {
            return;
        }
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        // With no matching row, title and artist stay null and the album stays -1.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mTrackName = cursor.getString(0);
                mArtistName = cursor.getString(1);
                mAlbumId = cursor.getLong(2);
            }
            cursor.close();
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mPreparing = false;
        mFailures = 0;
        // If pause came while a stream prepared, mPlaying is false and the track stays ready but
        // silent.
        if (mPlaying) {
            startPlayer();
        }
    }

    private void startPlayer() {
        mPlayer.start();
        // Only local songs are recorded through TopTracksLoader.addPlayed, and only once per
        // opening.
        if (!mStreaming && !mCounted) {
            mCounted = true;
            TopTracksLoader.addPlayed(this, mAudioId);
            // The recently played and top tracks lists changed: the library's Playlists tab
            // reloads their counts.
            AppService.getInstance().isNeedToReloadPlaylist = true;
            notifyChange(REFRESH);
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mRepeatMode == 1) {
            // Repeat one rewinds and plays again; clearing mCounted makes each loop count as a
            // play.
            mPlayer.seekTo(0);
            mCounted = false;
            startPlayer();
            return;
        }
        // Without repeat one, completion advances exactly as a skip does.
        int next = nextPosition();
        if (next < 0) {
            stopAtEnd();
        } else {
            goTo(next, true);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        trackFailed();
        // Returning true marks the error handled, so the player does not also call onCompletion.
        return true;
    }

    /** The entry could not be played: tell the screens and, while playing, skip to the next. */
    private void trackFailed() {
        mPrepared = false;
        mPreparing = false;
        notifyChange(TRACK_ERROR);
        // While not playing, as in the restore or openFile preload, the failure is only reported.
        if (!mPlaying) {
            return;
        }
        mFailures++;
        // Skipping stops after as many failures in a row as entries: with 4 entries the fourth
        // failure stops instead of skipping on.
        int next = mFailures < queueSize() ? nextPosition() : -1;
        if (next < 0) {
            mFailures = 0;
            stopAtEnd();
        } else {
            goTo(next, true);
        }
    }

    private void stopAtEnd() {
        mPlaying = false;
        // The entry stays loaded and mPlayPos is kept, so play can start it again.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    /** The entry after the current one: -1 at the end of the queue unless repeating all. */
    private int nextPosition() {
        int size = queueSize();
        if (size == 0) {
            return -1;
        }
        if (mShuffleMode == 1) {
            // Candidates are entries that are neither current nor played this round.
            ArrayList<Integer> left = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                if (i != mPlayPos && !mPlayed.contains(i)) {
                    left.add(i);
                }
            }
            if (left.isEmpty()) {
                if (mRepeatMode != 2) {
                    return -1;
                }
                // Every entry was played this round: a new round starts.
                mPlayed.clear();
                for (int i = 0; i < size; i++) {
                    if (i != mPlayPos || size == 1) {
                        left.add(i);
                    }
                }
            }
            return left.get(mRandom.nextInt(left.size()));
        }
        // In order: size 5 at position 4 gives 0 with repeat all, else -1.
        if (mPlayPos + 1 < size) {
            return mPlayPos + 1;
        }
        return mRepeatMode == 2 ? 0 : -1;
    }

    private void goTo(int position, boolean play) {
        if (mPlayPos >= 0) {
            // The old position is pushed for prev in shuffle; in shuffle the target is also marked
            // played for this round.
            mHistory.add(mPlayPos);
        }
        mPlayPos = position;
        if (mShuffleMode == 1) {
            mPlayed.add(position);
        }
        openCurrent(play);
    }

    // ---------------------------------------------------------------------------------------
    // Keeping positions right when the queue changes

    private static int movedIndex(int index, int from, int to) {
        if (index == from) {
            return to;
        }
        if (from < index && index <= to) {
            return index - 1;
        }
        if (to <= index && index < from) {
            return index + 1;
        }
        return index;
    }

    private static void moveIndices(ArrayList<Integer> list, int from, int to) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, movedIndex(list.get(i), from, to));
        }
    }

    private static void removeIndex(ArrayList<Integer> list, int removed) {
        // Walks backward so removals do not skip elements; [0, 2, 3] with 2 removed becomes [0,
        // 2].
        for (int i = list.size() - 1; i >= 0; i--) {
            int index = list.get(i);
            if (index == removed) {
                list.remove(i);
            } else if (index > removed) {
                list.set(i, index - 1);
            }
        }
    }

    /**
     * Shifts indices at or after 'at' by count: [1, 4] with 2 inserted at 3 becomes [1, 6].
     */
    private static void insertIndices(ArrayList<Integer> list, int at, int count) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) >= at) {
                list.set(i, list.get(i) + count);
            }
        }
    }

    /** Removes one entry; true when it was the current one (mPlayPos then names the entry after it). */
    private boolean removeEntry(int index) {
        if (mStreaming) {
            mStreamQueue.remove(index);
            mStreamIds.remove(index);
        } else {
            // remove(int) returns the removed id, which also drops any file path stored for it.
            mFilePaths.remove(mQueue.remove(index));
        }
        removeIndex(mHistory, index);
        removeIndex(mPlayed, index);
        // Removing the current entry leaves mPlayPos on the entry that followed it, which may
        // equal the new size.
        if (index < mPlayPos) {
            mPlayPos--;
            return false;
        }
        return index == mPlayPos;
    }

    private void afterRemoval(boolean currentRemoved) {
        notifyChange(PLAYLIST_CHANGED);
        int size = queueSize();
        // An emptied queue is cleared fully, which also resets the player.
        if (size == 0) {
            clearQueue();
            return;
        }
        // If the current entry survived, playback is left alone.
        if (!currentRemoved) {
            return;
        }
        boolean play = mPlaying;
        // The last entry was removed: wrap to 0, but keep playing only with repeat all.
        if (mPlayPos >= size) {
            mPlayPos = 0;
            play = play && mRepeatMode == 2;
        }
        if (mShuffleMode == 1 && !mPlayed.contains(mPlayPos)) {
            mPlayed.add(mPlayPos);
        }
        openCurrent(play);
    }

    // ---------------------------------------------------------------------------------------
    // What the stub answers

    synchronized void open(long[] list, int position, boolean shuffle) {
        // A null or empty list leaves the current queue untouched.
        if (list == null || list.length == 0) {
            return;
        }
        mStreaming = false;
        mStreamQueue.clear();
        mStreamIds.clear();
        mQueue.clear();
        mFilePaths.clear();
        for (long id : list) {
            mQueue.add(id);
        }
        // Shuffle also turns shuffle mode on and replaces the given position with a random start.
        if (shuffle) {
            mShuffleMode = 1;
            position = mRandom.nextInt(list.length);
        }
        mPlayPos = position >= 0 && position < list.length ? position : 0;
        // Runs after mPlayPos is set, so in shuffle the start counts as played.
        resetHistory();
        notifyChange(PLAYLIST_CHANGED);
        openCurrent(true);
    }

    synchronized void enqueue(long[] list, boolean next) {
        if (list == null || list.length == 0) {
            return;
        }
        // Enqueuing onto a stream queue or with no entry chosen replaces everything with a new
        // local queue that starts playing.
        if (mStreaming || mPlayPos < 0) {
            open(list, 0, false);
            return;
        }
        // The insert point is always after the current entry, so mPlayPos needs no shift.
        int at = next ? mPlayPos + 1 : mQueue.size();
        for (int i = 0; i < list.length; i++) {
            mQueue.add(at + i, list[i]);
        }
        // History indices at or after the insert point shift up to keep naming the same entries.
        insertIndices(mHistory, at, list.length);
        insertIndices(mPlayed, at, list.length);
        notifyChange(PLAYLIST_CHANGED);
    }

    /**
     * While streaming this is empty, since setStreamQueue clears mQueue.
     */
    synchronized long[] getQueue() {
        long[] queue = new long[mQueue.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = mQueue.get(i);
        }
        return queue;
    }

    synchronized int getQueuePosition() {
        return mPlayPos;
    }

    /**
     * Out-of-range indices are ignored; a valid one starts playing and pushes the old position
     * onto the history.
     */
    synchronized void setQueuePosition(int index) {
        if (index >= 0 && index < queueSize()) {
            goTo(index, true);
        }
    }

    synchronized void moveQueueItem(int from, int to) {
        int size = queueSize();
        if (from < 0 || from >= size || to < 0 || to >= size || from == to) {
            return;
        }
        if (mStreaming) {
            mStreamQueue.add(to, mStreamQueue.remove(from));
            // Items and ids move together, so each item keeps its synthetic id.
            mStreamIds.add(to, mStreamIds.remove(from));
        } else {
            mQueue.add(to, mQueue.remove(from));
        }
        // Moving 0 to 2 while on 2 puts mPlayPos at 1, still on the same entry.
        mPlayPos = movedIndex(mPlayPos, from, to);
        moveIndices(mHistory, from, to);
        moveIndices(mPlayed, from, to);
        notifyChange(PLAYLIST_CHANGED);
    }

    /** Removes every local entry of that song; answers how many went. */
    synchronized int removeTrack(long id) {
        if (mStreaming) {
            // Stream entries carry synthetic ids, so nothing is matched and 0 is answered.
            return 0;
        }
        int removed = 0;
        boolean currentRemoved = false;
        // Walks backward so the index shifts from removeEntry touch only entries already visited.
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            if (mQueue.get(i) == id) {
                // The results are ORed because the current entry may be any one of the matches.
                currentRemoved |= removeEntry(i);
                removed++;
            }
        }
        if (removed > 0) {
            // One reopen and broadcast after all removals, not one per entry.
            afterRemoval(currentRemoved);
        }
        return removed;
    }

    synchronized void clearQueue() {
        // Everything but the shuffle and repeat modes and the id counter is reset, and screens
        // hear that queue, metadata and play state all changed.
        mPlayer.reset();
        mQueue.clear();
        mFilePaths.clear();
        mStreamQueue.clear();
        mStreamIds.clear();
        mPlayPos = -1;
        mHistory.clear();
        mPlayed.clear();
        mPlaying = false;
        mPrepared = false;
        mPreparing = false;
        mAudioId = -1;
        mAlbumId = -1;
        mTrackName = null;
        mArtistName = null;
        notifyChange(PLAYLIST_CHANGED);
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    /** The file becomes the only entry, ready but not playing (the caller then plays it). */
    synchronized boolean openFile(String path) {
        if (path == null) {
            return false;
        }
        long id = -1;
        // Looks the path up in the DATA column; a library song then plays under its own id.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        mStreaming = false;
        mStreamQueue.clear();
        mStreamIds.clear();
        mQueue.clear();
        mFilePaths.clear();
        // An unknown file gets a synthetic id and is kept by path for openCurrent.
        if (id == -1) {
            id = mNextSyntheticId--;
            mFilePaths.put(id, path);
        }
        mQueue.add(id);
        mPlayPos = 0;
        resetHistory();
        notifyChange(PLAYLIST_CHANGED);
        openCurrent(false);
        // Local sources prepare synchronously, so mPrepared already tells whether the file could
        // be opened.
        return mPrepared;
    }

    synchronized void openStream(String playlist, int position, boolean shuffle) {
        ArrayList<ItemCloud> items = MusicPlayer.getItemsFromString(playlist);
        if (items.isEmpty()) {
            return;
        }
        setStreamQueue(items);
        // File paths belong to the local queue, which setStreamQueue has already dropped.
        mFilePaths.clear();
        if (shuffle) {
            mShuffleMode = 1;
            position = mRandom.nextInt(items.size());
        }
        mPlayPos = position >= 0 && position < items.size() ? position : 0;
        resetHistory();
        notifyChange(PLAYLIST_CHANGED);
        openCurrent(true);
    }

    /** Inserts at position clamped to [0, size]; with no stream queue the items become it. */
    synchronized void addStreamItem(String item, int position) {
        ArrayList<ItemCloud> items = MusicPlayer.getItemsFromString(item);
        if (items.isEmpty()) {
            return;
        }
        // While local, or with no stream entries, the items start a new stream queue at 0 and
        // play.
        if (!mStreaming || mStreamQueue.isEmpty()) {
            openStream(item, 0, false);
            return;
        }
        // Position 10 with 4 entries appends at 4; -2 inserts at 0.
        int at = Math.max(0, Math.min(position, mStreamQueue.size()));
        for (int i = 0; i < items.size(); i++) {
            mStreamQueue.add(at + i, items.get(i));
            mStreamIds.add(at + i, mNextSyntheticId--);
        }
        // Inserting 3 items at 2 while on 2 moves the current entry to 5.
        if (mPlayPos >= at) {
            mPlayPos += items.size();
        }
        insertIndices(mHistory, at, items.size());
        insertIndices(mPlayed, at, items.size());
        notifyChange(PLAYLIST_CHANGED);
    }

    synchronized void removeStreamItem(int position) {
        // Ignored unless streaming and the position is in range.
        if (mStreaming && position >= 0 && position < mStreamQueue.size()) {
            afterRemoval(removeEntry(position));
        }
    }

    synchronized String getStreamingPlaylist() {
        return MusicPlayer.createStringForSentPlaylist(mStreamQueue);
    }

    synchronized boolean isStreaming() {
        return mStreaming;
    }

    synchronized void play() {
        if (queueSize() == 0) {
            return;
        }
        // With nothing chosen yet, playback starts from the first entry.
        if (mPlayPos < 0) {
            goTo(0, true);
            return;
        }
        mPlaying = true;
        // Prepared resumes; while preparing, mPlaying lets onPrepared start it; after a failure
        // the entry is opened again.
        if (mPrepared) {
            startPlayer();
        } else if (!mPreparing) {
            openCurrent(true);
        }
    }

    synchronized void pause() {
        // Cleared even while a stream prepares, so onPrepared will not start it.
        mPlaying = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    synchronized boolean isPlaying() {
        return mPlaying;
    }

    /** A skip: repeating the current track does not hold it; at the end without repeat all, it stops. */
    synchronized void next() {
        // Unlike completion, a skip ignores repeat one and goes through nextPosition.
        int next = nextPosition();
        if (next < 0) {
            stopAtEnd();
        } else {
            goTo(next, true);
        }
    }

    /** Not forced, a track played past 3 s restarts instead. */
    synchronized void prev(boolean force) {
        int size = queueSize();
        if (size == 0) {
            return;
        }
        // position() is 0 while not prepared, so an unprepared track always steps back.
        if (!force && position() > 3000) {
            seek(0);
            return;
        }
        if (mShuffleMode == 1 && !mHistory.isEmpty()) {
            // In shuffle the last history entry is popped and the current one unmarked, so it can
            // be picked again this round.
            mPlayed.remove(Integer.valueOf(mPlayPos));
            mPlayPos = mHistory.remove(mHistory.size() - 1);
        } else if (mPlayPos > 0) {
            mPlayPos--;
        } else {
            // At the first entry: wraps to the last with repeat all, otherwise reopens the first.
            mPlayPos = mRepeatMode == 2 ? size - 1 : 0;
        }
        // openCurrent, not goTo, so stepping back pushes nothing onto the history.
        openCurrent(true);
    }

    synchronized long position() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    synchronized long duration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    synchronized long seek(long position) {
        if (mPrepared) {
            // Clamped to [0, duration]: 90000 on a 60000 ms track seeks to 60000; the answer is
            // position(), 0 when unprepared.
            mPlayer.seekTo((int) Math.max(0, Math.min(position, mPlayer.getDuration())));
        }
        return position();
    }

    synchronized int getShuffleMode() {
        return mShuffleMode;
    }

    synchronized void setShuffleMode(int mode) {
        mShuffleMode = mode;
        // Any change starts a new round and drops the old history.
        resetHistory();
    }

    synchronized int getRepeatMode() {
        return mRepeatMode;
    }

    synchronized void setRepeatMode(int mode) {
        mRepeatMode = mode;
    }

    synchronized long getAudioId() {
        // -1 while no entry is chosen.
        return mPlayPos >= 0 ? mAudioId : -1;
    }

    synchronized long getAlbumId() {
        return mPlayPos >= 0 ? mAlbumId : -1;
    }

    synchronized String getTrackName() {
        return mTrackName;
    }

    synchronized String getArtistName() {
        return mArtistName;
    }

    int getAudioSessionId() {
        // Not synchronized; it reads only the player.
        return mPlayer.getAudioSessionId();
    }

    /**
     * Each binder call is forwarded to the same-named service method, where locking and range
     * checks happen.
     */
    private final class ServiceStub extends IBoBoService.Stub {
        @Override
        public void open(long[] list, int position, boolean shuffle) {
            MusicService.this.open(list, position, shuffle);
        }

        @Override
        public void enqueue(long[] list, boolean next) {
            MusicService.this.enqueue(list, next);
        }

        @Override
        public long[] getQueue() {
            return MusicService.this.getQueue();
        }

        @Override
        public int getQueuePosition() {
            return MusicService.this.getQueuePosition();
        }

        @Override
        public void setQueuePosition(int index) {
            MusicService.this.setQueuePosition(index);
        }

        @Override
        public void moveQueueItem(int from, int to) {
            MusicService.this.moveQueueItem(from, to);
        }

        @Override
        public int removeTrack(long id) {
            return MusicService.this.removeTrack(id);
        }

        @Override
        public void clearQueue() {
            MusicService.this.clearQueue();
        }

        @Override
        public boolean openFile(String path) {
            return MusicService.this.openFile(path);
        }

        @Override
        public void openStream(String playlist, int position, boolean shuffle) {
            MusicService.this.openStream(playlist, position, shuffle);
        }

        @Override
        public void addStreamItem(String item, int position) {
            MusicService.this.addStreamItem(item, position);
        }

        @Override
        public void removeStreamItem(int position) {
            MusicService.this.removeStreamItem(position);
        }

        @Override
        public String getStreamingPlaylist() {
            return MusicService.this.getStreamingPlaylist();
        }

        @Override
        public boolean isStreaming() {
            return MusicService.this.isStreaming();
        }

        @Override
        public void play() {
            MusicService.this.play();
        }

        @Override
        public void pause() {
            MusicService.this.pause();
        }

        @Override
        public boolean isPlaying() {
            return MusicService.this.isPlaying();
        }

        @Override
        public void next() {
            MusicService.this.next();
        }

        @Override
        public void prev(boolean force) {
            MusicService.this.prev(force);
        }

        @Override
        public long position() {
            return MusicService.this.position();
        }

        @Override
        public long duration() {
            return MusicService.this.duration();
        }

        @Override
        public long seek(long position) {
            return MusicService.this.seek(position);
        }

        @Override
        public int getShuffleMode() {
            return MusicService.this.getShuffleMode();
        }

        @Override
        public void setShuffleMode(int mode) {
            MusicService.this.setShuffleMode(mode);
        }

        @Override
        public int getRepeatMode() {
            return MusicService.this.getRepeatMode();
        }

        @Override
        public void setRepeatMode(int mode) {
            MusicService.this.setRepeatMode(mode);
        }

        @Override
        public long getAudioId() {
            return MusicService.this.getAudioId();
        }

        @Override
        public long getAlbumId() {
            return MusicService.this.getAlbumId();
        }

        @Override
        public String getTrackName() {
            return MusicService.this.getTrackName();
        }

        @Override
        public String getArtistName() {
            return MusicService.this.getArtistName();
        }

        @Override
        public int getAudioSessionId() {
            return MusicService.this.getAudioSessionId();
        }
    }
}
