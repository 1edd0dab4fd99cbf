/*
 * Screens call these static methods instead of the service. bindToService starts and binds
 * MusicService and records each connection under its wrapped context, and ServiceBinder stores the
 * interface in the shared mService field. Every other command or getter forwards to mService after
 * a null check and swallows RemoteException, falling back to a fixed value. The streamed queue
 * crosses the interface as one string: createStringForSentPlaylist joins items and
 * getItemsFromString splits them back. Methods that start or feed a local or streamed queue first
 * set AppService's isStreamingMusic flag.
 */
package com.cysalia.musicfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Static front of the music service for every screen. Getters answer safe defaults while the
 * service is not connected (screens call them in onCreate); commands then do nothing.
 */
public class MusicPlayer {

    /**
     * Written by whichever ServiceBinder last connected or disconnected; while it is null, every
     * command below does nothing.
     */
    public static IBoBoService mService = null;
    /**
     * Maps each wrapped context to its binder, so unbindFromService can find the connection from
     * the token alone; weak keys let the entry of an unreachable context drop out.
     */
    private static final WeakHashMap<Context, ServiceBinder> mConnectionMap = new WeakHashMap<>();
    /**
     * Separates the items of a stream queue string; OriUtil.SplitStr separates an item's fields.
     */
    private static final String ItemSplitStr = "|#|#|";

    /**
     * Returned by bindToService and handed back to unbindFromService; it holds the ContextWrapper
     * that keys mConnectionMap.
     */
    public static final class ServiceToken {
        public ContextWrapper mWrappedContext;

        public ServiceToken(final ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;

        ServiceBinder(final ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // Set before the caller's callback runs, so code in that callback can already issue
            // commands through MusicPlayer.
            mService = IBoBoService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // Cleared after the callback, so mService is still set while the callback runs;
            // afterwards commands do nothing and getters give their defaults.
            mService = null;
        }
    }

    public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        // The context must be an Activity, or this cast throws. A child activity is replaced by
        // its parent, whose context then owns both the start and the binding.
        Activity realActivity = ((Activity) context).getParent();
        if (realActivity == null) {
            realActivity = (Activity) context;
        }
        final ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // Started as well as bound, so that playback outlives the screens.
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        final ServiceBinder binder = new ServiceBinder(callback);
        // Flags 0 means the bind does not create the service itself; the startService call above
        // already did that. On failure, null comes back and nothing is recorded, and
        // unbindFromService(null) simply returns.
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), binder, 0)) {
            mConnectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper mContextWrapper = token.mWrappedContext;
        // Removing the entry first means a second unbind with the same token finds no binder and
        // returns, rather than unbinding twice.
        final ServiceBinder mBinder = mConnectionMap.remove(mContextWrapper);
        if (mBinder == null) {
            return;
        }
        mContextWrapper.unbindService(mBinder);
    }

    // ---------------------------------------------------------------------------------------
    // Local queue

    public static void playAll(final Context context, final long[] list, int position, final long sourceId,
                               final BoboUtils.IdType sourceType, final boolean forceShuffle) {
        // A null or empty list, or no service, does nothing and leaves isStreamingMusic as it was.
        if (list == null || list.length == 0 || mService == null) {
            return;
        }
        AppService.getInstance().isStreamingMusic = false;
        try {
            // Example: with forceShuffle true and position 5, this sends open(list, -1, true);
            // with forceShuffle false it sends open(list, 5, false).
            mService.open(list, forceShuffle ? -1 : position, forceShuffle);
        } catch (final RemoteException ignored) {
        }
    }

    public static void playNext(Context context, final long[] list, final long sourceId, final BoboUtils.IdType sourceType) {
        enqueue(list, true);
    }

    public static void addToQueue(final Context context, final long[] list, long sourceId, BoboUtils.IdType sourceType) {
        enqueue(list, false);
    }

    private static void enqueue(final long[] list, final boolean next) {
        if (mService == null) {
            return;
        }
        try {
            // isStreaming is checked first. A streamed queue, or an empty local queue, is replaced
            // by open at index 0, so the next flag has no effect there; only a nonempty local
            // queue gets enqueue.
            if (mService.isStreaming() || mService.getQueue().length == 0) {
                // Nothing local plays yet: the songs become the queue.
                AppService.getInstance().isStreamingMusic = false;
                mService.open(list, 0, false);
            } else {
                mService.enqueue(list, next);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void openFile(final String path) {
        if (mService == null) {
            return;
        }
        AppService.getInstance().isStreamingMusic = false;
        try {
            mService.openFile(path);
        } catch (final RemoteException ignored) {
        }
    }

    public static void clearQueue() {
        try {
            if (mService != null) {
                mService.clearQueue();
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void setQueuePosition(final int position) {
        try {
            if (mService != null) {
                mService.setQueuePosition(position);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void moveQueueItem(final int from, final int to) {
        try {
            if (mService != null) {
                mService.moveQueueItem(from, to);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static long[] getQueue() {
        try {
            if (mService != null) {
                return mService.getQueue();
            }
        } catch (final RemoteException ignored) {
        }
        // This is an empty array rather than null, so QueueLoader can loop over the result
        // directly.
        return new long[0];
    }

    public static int removeTrack(final long id) {
        try {
            if (mService != null) {
                return mService.removeTrack(id);
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Streamed queue

    public static void streamAll(final ArrayList<ItemCloud> items, final int position, final boolean shuffle) {
        try {
            if (mService != null) {
                AppService.getInstance().isStreamingMusic = true;
                // The flag is set before the call and stays set if the call throws.
                mService.openStream(createStringForSentPlaylist(items), position, shuffle);
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Inserts into the stream queue; a position past the end (callers pass 1000) appends.
     */
    public static void addSongtoPlayingList(final ItemCloud item, final int position) {
        // Wrapped in a one-item list so the same encoder gives a single entry with no item
        // separator.
        ArrayList<ItemCloud> one = new ArrayList<>();
        one.add(item);
        try {
            if (mService != null) {
                // Without a stream queue the item starts one.
                AppService.getInstance().isStreamingMusic = true;
                mService.addStreamItem(createStringForSentPlaylist(one), position);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void removeStreamQueue(final int position) {
        try {
            if (mService != null) {
                mService.removeStreamItem(position);
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * A fresh copy of the stream queue: callers edit their own list.
     */
    public static ArrayList<ItemCloud> getStreamingPlaylist() {
        // Built by decoding the service's string on every call; without a service, the empty
        // string gives an empty list.
        return getItemsFromString(getStringOfPlaylistFromService());
    }

    public static String getStringOfPlaylistFromService() {
        try {
            if (mService != null) {
                String playlist = mService.getStreamingPlaylist();
                // A null from the service becomes the empty string, which getItemsFromString turns
                // into an empty list.
                return playlist == null ? "" : playlist;
            }
        } catch (final RemoteException ignored) {
        }
        return "";
    }

    /**
     * Items are joined by ItemSplitStr and their fields by OriUtil.SplitStr, with six fields per
     * item in the order getItemsFromString reads them back. Example: two items give id, title,
     * author, thumb, views and likes for each, with one ItemSplitStr between the two items and
     * none at either end. An empty list gives the empty string.
     */
    public static String createStringForSentPlaylist(final ArrayList<ItemCloud> items) {
        StringBuilder builder = new StringBuilder();
        for (ItemCloud item : items) {
            // The separator goes only between items, so splitting yields exactly one entry per
            // item.
            if (builder.length() > 0) {
                builder.append(ItemSplitStr);
            }
            builder.append(item.getId())
                    .append(OriUtil.SplitStr).append(item.getTitle())
                    .append(OriUtil.SplitStr).append(item.getAuthor())
                    .append(OriUtil.SplitStr).append(item.getImageThumb_Url())
                    .append(OriUtil.SplitStr).append(item.getView_count())
                    .append(OriUtil.SplitStr).append(item.getLike_count());
        }
        return builder.toString();
    }

    public static ArrayList<ItemCloud> getItemsFromString(final String playlist) {
        ArrayList<ItemCloud> items = new ArrayList<>();
        // Empty input must return here: splitting the empty string gives one empty entry, and
        // reading its str[1] would throw.
        if (playlist == null || playlist.equals("")) {
            return items;
        }
        // Pattern.quote is needed because split takes a regular expression and ItemSplitStr
        // contains the regex operator |. The limit of -1 keeps trailing empty fields, so an item
        // with an empty like count still has six parts.
        for (String entry : playlist.split(Pattern.quote(ItemSplitStr), -1)) {
            // Every entry must have at least six fields; fewer throws
            // ArrayIndexOutOfBoundsException on the reads below.
            String[] str = entry.split(Pattern.quote(OriUtil.SplitStr), -1);
            ItemCloud item = new ItemCloud();
            item.setId(str[0]);
            item.setTitle(str[1]);
            item.setAuthor(str[2]);
            item.setImageThumb_Url(str[3]);
            item.setView_count(str[4]);
            item.setLike_count(str[5]);
            items.add(item);
        }
        return items;
    }

    // ---------------------------------------------------------------------------------------
    // Transport and state

    public static boolean isPlaying() {
        try {
            if (mService != null) {
                return mService.isPlaying();
            }
        } catch (final RemoteException ignored) {
        }
        return false;
    }

    public static void playOrPause() {
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.play();
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void next() {
        try {
            if (mService != null) {
                mService.next();
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void previous(final Context context, final boolean force) {
        try {
            if (mService != null) {
                mService.prev(force);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void seek(final long position) {
        try {
            if (mService != null) {
                mService.seek(position);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static long position() {
        try {
            if (mService != null) {
                return mService.position();
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    public static long duration() {
        try {
            if (mService != null) {
                return mService.duration();
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    /**
     * Shuffle 0 off, 1 on. Turning it on while repeating the current track repeats all instead.
     */
    public static void cycleShuffle() {
        try {
            if (mService != null) {
                // Example: shuffle 0 with repeat 1 ends as shuffle 1 with repeat 2; shuffle 0 with
                // repeat 0 ends as shuffle 1 with repeat 0.
                if (mService.getShuffleMode() == 0) {
                    mService.setShuffleMode(1);
                    if (mService.getRepeatMode() == 1) {
                        mService.setRepeatMode(2);
                    }
                } else {
                    mService.setShuffleMode(0);
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Repeat 0 off, 1 current, 2 all. Repeating the current track turns shuffle off.
     */
    public static void cycleRepeat() {
        try {
            if (mService != null) {
                // Modulo 3 wraps the cycle: 0 goes to 1, 1 goes to 2, and 2 goes back to 0.
                // Example: repeat 0 becomes 1, which also sets shuffle to 0, so neither this
                // method nor cycleShuffle ends with shuffle 1 and repeat 1.
                int mode = (mService.getRepeatMode() + 1) % 3;
                mService.setRepeatMode(mode);
                if (mode == 1) {
                    mService.setShuffleMode(0);
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static int getShuffleMode() {
        try {
            if (mService != null) {
                return mService.getShuffleMode();
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    public static int getRepeatMode() {
        try {
            if (mService != null) {
                return mService.getRepeatMode();
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    public static int getQueuePosition() {
        try {
            if (mService != null) {
                return mService.getQueuePosition();
            }
        } catch (final RemoteException ignored) {
        }
        // The default is -1 rather than 0, because 0 is a real first position.
        return -1;
    }

    public static long getCurrentAudioId() {
        try {
            if (mService != null) {
                return mService.getAudioId();
            }
        } catch (final RemoteException ignored) {
        }
        return -1;
    }

    public static long getCurrentAlbumId() {
        try {
            if (mService != null) {
                return mService.getAlbumId();
            }
        } catch (final RemoteException ignored) {
        }
        return -1;
    }

    public static String getTrackName() {
        try {
            if (mService != null) {
                return mService.getTrackName();
            }
        } catch (final RemoteException ignored) {
        }
        // This is null, not an empty string, without a service, so callers must handle null.
        return null;
    }

    public static String getArtistName() {
        try {
            if (mService != null) {
                return mService.getArtistName();
            }
        } catch (final RemoteException ignored) {
        }
        return null;
    }

    public static int getAudioSessionId() {
        try {
            if (mService != null) {
                return mService.getAudioSessionId();
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }
}
