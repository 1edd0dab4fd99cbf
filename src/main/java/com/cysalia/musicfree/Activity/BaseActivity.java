/*
 * Shared superclass for the app's screens. It applies the saved theme before the content is
 * created, binds to the music service, and listens for the service's broadcasts while the screen
 * is visible. onStart registers a PlaybackStatus receiver and onStop unregisters it; onStop also
 * saves the current playlist, the queue position and the streaming flag to preferences.
 * Meta-changed and refresh broadcasts are passed on to every registered MusicStateListener.
 * onServiceConnected and onServiceDisconnected set and clear the static MusicPlayer.mService
 * reference.
 */
package com.cysalia.musicfree.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.cysalia.musicfree.IBoBoService;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.listeners.MusicStateListener;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * The token returned by bindToService. onDestroy uses it to unbind and then sets it to null so
     * the unbind happens only once.
     */
    private MusicPlayer.ServiceToken mToken;
    /**
     * Listeners notified by onMetaChanged and restartLoader. onDestroy clears the list.
     */
    private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();

    /**
     * A single receiver instance per activity. It is registered in onStart, unregistered in
     * onStop, and unregistered again in onDestroy as a fallback.
     */
    private PlaybackStatus mPlaybackStatus;

    /**
     * Set in the constructor, so subclasses can read the shared selection fields, such as album,
     * artist or folder ids and names, as soon as their onCreate runs.
     */
    AppService mAppService;

    public BaseActivity() {
        mAppService = AppService.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Initial Theme
        int theme = PreferencesUtility.getInstance(this).getThemeSettings();
        // Any other value keeps the theme declared for the activity. setTheme must precede
        // super.onCreate to take effect.
        if (theme == OriUtil.DARK_THEME) {
            this.setTheme(R.style.DarkTheme);
        }
        if (theme == OriUtil.LIGHT_THEME) {
            this.setTheme(R.style.LightTheme);
        }

        super.onCreate(savedInstanceState);
        // The ads SDK is initialized with the application context here, before any subclass loads
        // an AdView in its own onCreate.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");


        // Stores the theme value that was actually read, including values that matched neither
        // theme, in the shared service.
        mAppService.APP_THEME = theme;

        // Binding completes asynchronously. MusicPlayer.mService stays null until
        // onServiceConnected is called.
        mToken = MusicPlayer.bindToService(this, this);

        // Every activity should have a PlaybackStatus.
        mPlaybackStatus = new PlaybackStatus(this);
        YoutubeData.setup(this);
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Registered again in onStart.
        unregisterReceiver(mPlaybackStatus);
        //save recent playlist and position to database
        String recentPlaylist = MusicPlayer.getStringOfPlaylistFromService();
        // An empty playlist string is not saved, so the previously saved playlist stays in
        // preferences.
        if(!recentPlaylist.equals("")) {
            PreferencesUtility.getInstance(this).saveRecentPlaylist(recentPlaylist);
        }

        if(mAppService.isStreamingMusic) {
            // The queue position is saved only while streaming. Otherwise the saved value is left
            // as it was.
            PreferencesUtility.getInstance(this).saveRecentPosition(MusicPlayer.getQueuePosition());
        }

        //save streamming status
        PreferencesUtility.getInstance(this).saveRecentStreamingType(mAppService.isStreamingMusic);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        // Five actions are registered, but onReceive only acts on META_CHANGED and REFRESH.
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.REFRESH);
        filter.addAction(MusicService.PLAYLIST_CHANGED);
        filter.addAction(MusicService.TRACK_ERROR);
        registerReceiver(mPlaybackStatus, filter);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // Turns the raw binder into the AIDL interface and stores it in MusicPlayer's static field
        // for every caller.
        MusicPlayer.mService = IBoBoService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        MusicPlayer.mService = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mToken != null) {
            MusicPlayer.unbindFromService(mToken);
            mToken = null;
        }
        try {
            // onStop normally unregisters the receiver first, so this call usually throws
            // IllegalArgumentException. Any Throwable is caught so that onDestroy still reaches
            // the listener clear.
            unregisterReceiver(mPlaybackStatus);
        } catch (final Throwable e) {
        }

        mMusicStateListener.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onMetaChanged() {
        // Null entries in the list are skipped rather than called.
        for (final MusicStateListener listener : mMusicStateListener) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    public void restartLoader() {
        for (final MusicStateListener listener : mMusicStateListener) {
            if (listener != null) {
                listener.restartLoader();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed already applies this transition, so the same animation is requested a
        // second time.
        overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);
        return true;
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every subclass inherits this slide-down exit when the user goes back.
        overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);
    }






    /**
     * The class is static and holds only a WeakReference, so a registered receiver does not keep a
     * destroyed activity alive. Broadcasts that arrive after the activity has been collected are
     * ignored.
     */
    private static final class PlaybackStatus extends BroadcastReceiver {

        private final WeakReference<BaseActivity> mReference;

        public PlaybackStatus(final BaseActivity activity) {
            mReference = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            BaseActivity baseActivity = mReference.get();
            if (baseActivity != null) {
                if (action.equals(MusicService.META_CHANGED)) {
                    baseActivity.onMetaChanged();
                } else if (action.equals(MusicService.PLAYSTATE_CHANGED)) {
                    // play state changes need no handling here
                } else if (action.equals(MusicService.REFRESH)) {
                    baseActivity.restartLoader();
                }
            }
        }
    }



}
