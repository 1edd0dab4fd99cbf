/*
 * Runs the full-screen now-playing screen. It mirrors MusicPlayer's title, artist, position, play
 * state, shuffle and repeat by polling every 50 ms, and sends each control tap back to
 * MusicPlayer. For each track it picks a background. A local track tries its album art first and
 * falls back to a cached or searched video thumbnail; a streaming track uses its item's thumbnail.
 * Each loaded bitmap fills the rotating disc, and a blurred copy fills the screen. A sleep-timer
 * dialog schedules an AlarmManager broadcast and saves its start time and interval in preferences,
 * so the countdown can be rebuilt later. State shared across screens lives on mAppService: the
 * shown audio id, the preload cache, the alarm state and navigation flags that onResume acts on
 * after an interstitial ad.
 */
package com.cysalia.musicfree.Activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cysalia.musicfree.CustomProgressBar.LoadingIndicatorView;
import com.cysalia.musicfree.CustomUI.AddPlaylistDialog;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyMusicViewModel.PreloadData;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.broadcastReceiver.BoboAlarmReceiver;
import com.cysalia.musicfree.permissions.Bobo;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.ImageUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;
import com.cysalia.musicfree.widgets.PlayPauseDrawable;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Every handler reaches shared state through mAppService, which is inherited from BaseActivity, so
 * values such as currentAudioId, alarmState and the preload cache outlive this screen.
 */
public class NowPlayingActivity extends BaseActivity {

    /**
     * Built in code instead of the layout and created fully transparent. Only mUpdateProgress
     * starts and stops its animation, depending on whether playback position has moved past zero.
     */
    public LoadingIndicatorView loadingIndicator;
    ImageView mScreenBackground , mImageRotateBackground;
    ImageView btnEqualizer, btnGoToPlaylist;
    FloatingActionButton btnPausePlay;
    MaterialIconView btnGoback, btnSkipNext, btnSkiprevious, btnRepeat,btnShuffle, btnPlayVideoYoutube, btnSleep,btnAddToPlaylist,btnShare,btnSearch,btnSearchVideo;
    TextView txtPlayingSongTitle, txtPlayingSongArtist, txtCurrentTime, txtDuration,textView1,textView2;
    SeekBar seekBar;
    AlertDialog dialog;
    EditText editText_input;
    Button btnClose, btnStart;
    /**
     * The single drawable on the play/pause button. It morphs between the play and pause shapes,
     * animated on tap and instantly when polling finds a different state.
     */
    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
        final String defaultBackgroundUrl = OriUtil.DEFAULT_IMG;
        /**
         * URL of the background now being loaded. loadDefaultAsync resets it to
         * defaultBackgroundUrl for each track, and a found video thumbnail replaces it.
         * BlurredBackground reads it to decide whether the video button appears.
         */
        String loadingBackgroundUrl = OriUtil.DEFAULT_IMG;
    /**
     * The play state the drawable was last set to from polling. The icon is only redrawn when
     * MusicPlayer disagrees with it, so the 50 ms tick does not reset the shape each time.
     */
    boolean isMusicPlaying = false;
    private YoutubeData youtube;

    boolean isNeedToFindNewBackground = false;
    /**
     * Set by the video button when it shows an ad instead of opening the video, so onResume opens
     * the video on return. mAppService.isNeedToNavigation does the same for the playlist button.
     */
    boolean isNeedToNavigation = false;
    /**
     * Seconds left on the sleep timer, as last computed by mUpdateSleepTimer. It keeps its value
     * between ticks.
     */
    long countTime;
    /**
     * Streaming queue read from MusicPlayer, indexed by MusicPlayer.getQueuePosition().
     * loadDefaultAsync only refills it while it is empty.
     */
    ArrayList<ItemCloud>arrayListStreamingMusic = new ArrayList<>();
    /**
     * True while the loading indicator is animating. It limits start and stop to once per
     * transition instead of once per 50 ms tick.
     */
    boolean isStarted = false;

    private ObjectAnimator anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set View
        setContentView(R.layout.activity_now_playing);

        // Must come after setContentView, because it looks up R.id.relativeLayout in the inflated
        // layout.
        inItLoadingIndicatorView();

        // init Object
        mScreenBackground = (ImageView) findViewById(R.id.nowPlayingBackground);
        mImageRotateBackground = (ImageView) findViewById(R.id.image_rotation);
        // Setting a listener makes the view clickable, so taps on the disc are consumed here and
        // do nothing.
        mImageRotateBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // mUpdateProgress compares the same field on every tick to spot a track change. Storing
        // the current id here keeps that check from firing for the track already on screen.
        if (mAppService.currentAudioId!=MusicPlayer.getCurrentAudioId()) {
            mAppService.currentAudioId= MusicPlayer.getCurrentAudioId();
            isNeedToFindNewBackground = true;
        }
        // Order matters: the pending intent must exist before the dialog can start an alarm.
        // loadEveryThing binds btnPlayVideoYoutube before loadDefaultAsync hides it. createDialog
        // creates btnStart, which onResume and onStop use.
        createPendingIntent();
        loadEveryThing();
        loadDefaultAsync();
        createDialog();

    }

    public void createPendingIntent(){
        // An explicit broadcast to BoboAlarmReceiver with request code 0 and no flags. An equal
        // intent yields a matching PendingIntent, so cancelAlarm can cancel an alarm set by an
        // earlier instance of this screen.
        Intent alarmIntent = new Intent(this, BoboAlarmReceiver.class);
        mAppService.pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
    }

    public void inItLoadingIndicatorView(){
        // Converts 25 dp to pixels, rounding to nearest. At density 2.0, 25 * 2 + 0.5 = 50.5
        // truncates to 50.
        final float scale = getResources().getDisplayMetrics().density;
        int indicatorSize = (int) (25 * scale + 0.5f);
        loadingIndicator = new LoadingIndicatorView(this,indicatorSize);
        loadingIndicator.setAlpha(0.0f);

        loadingIndicator.setId(R.id.inbox);

        // The layout size comes from the indicator's own radius, not from indicatorSize, and the
        // indicator is centred in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (loadingIndicator.radius * 2), (int) (loadingIndicator.radius * 2));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicator.setLayoutParams(layoutParams);


        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout.addView(loadingIndicator);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (seekBar!=null) {
            // Restarts the 50 ms progress poll that onStop removed.
            seekBar.postDelayed(mUpdateProgress, 50);
        }
        if (btnStart!=null && mAppService!=null) {
            // If the timer is still running, the countdown shown in the dialog resumes 100 ms
            // later.
            if (mAppService.alarmState == OriUtil.STATE_ON) {
                btnStart.postDelayed(mUpdateSleepTimer, 100);
            }
            // If the timer is off, for example after being cleared while the screen was hidden,
            // the dialog goes back to its input state.
            if (mAppService.alarmState == OriUtil.STATE_OFF) {
                setControlEnable();
            }
        }
        // Set when an ad was shown before opening the video. The navigation happens here, on
        // return from the ad. Items whose id is KEY_IMG_DATA are not opened.
        if (isNeedToNavigation){
            isNeedToNavigation = false;
            // Same preload-cache lookup as the video button, keyed by the current audio id.
            ItemTube itemTube = OriUtil.findTubeItem(MusicPlayer.getCurrentAudioId(),mAppService.preloadDataArrayList);
            if (!itemTube.getId().equals(OriUtil.KEY_IMG_DATA)) {
                mAppService.playingVideo = itemTube;
                Intent intent = new Intent(NowPlayingActivity.this, PlayVideoActivity.class);
                startActivity(intent);
            }
        }
        // Set by the playlist button before it shows an ad. It is cleared before navigating, so a
        // later resume does not open the queue again.
        if (mAppService.isNeedToNavigation){
            mAppService.isNeedToNavigation = false;
            goToPlaylist();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onResume: both pollers stop while the screen is not visible, and onResume
        // posts them again.
        if (mUpdateProgress!=null) {
            seekBar.removeCallbacks(mUpdateProgress);
        }
        if (mUpdateSleepTimer!=null) {
            btnStart.removeCallbacks(mUpdateSleepTimer);
        }
    }

    /**
     * Binds every control and wires its listener, then fills in track text and icon states. Must
     * run before anything that touches btnShuffle, btnRepeat or btnPlayVideoYoutube.
     */
    private void loadEveryThing() {

        // goback
        btnGoback = (MaterialIconView) findViewById(R.id.btnGoBack);
        btnGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with a slide-down exit transition.
                finish();
                overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);
            }
        });

        // Search
        btnSearch = (MaterialIconView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local playback searches the device library; streaming playback opens the online
                // search screen.
                if (!mAppService.isStreamingMusic) {
                    Intent i = new Intent(NowPlayingActivity.this, SearchLibraryActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                } else {
                    Intent i = new Intent(NowPlayingActivity.this, SearchableActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            }
        });

        //btnGoToPlaylist
        btnGoToPlaylist = (MaterialIconView) findViewById(R.id.btnGotoPlaylist);
        btnGoToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts playlist opens. Every seventh tap (openCount 7, 14, ...) shows an
                // interstitial if one is loaded and defers the navigation to onResume. Any other
                // tap, or a tap with no loaded ad, navigates at once.
                mAppService.openCount++;
                if ((mAppService.openCount%7)==0 && mAppService.checkInterstitialAdLoaded()) {
                    mAppService.isNeedToNavigation = true;
                    mAppService.showAds();
                } else {
                    goToPlaylist();
                }
            }
        });

        //btnAddToPlaylist
        btnAddToPlaylist = (MaterialIconView) findViewById(R.id.btnAddToPlaylist);
        btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAppService.isStreamingMusic) {
                    // Finds the local song for the current audio id; nothing happens if none
                    // matches. On Marshmallow and above the add-to-playlist dialog opens only if
                    // read-storage permission is already granted; on older releases it always
                    // opens.
                    M_Song m_song = mAppService.findSongById(MusicPlayer.getCurrentAudioId());
                    if (m_song != null) {
                        if (BoboUtils.isMarshmallow()) {
                            if (Bobo.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                AddPlaylistDialog.newInstance(m_song)
                                        .show(getSupportFragmentManager(), "ADD_PLAYLIST");
                            }
                        } else {
                            AddPlaylistDialog.newInstance(m_song)
                                    .show(getSupportFragmentManager(), "ADD_PLAYLIST");
                        }
                    }
                } else {
                    int position = MusicPlayer.getQueuePosition();
                    // The queue position must be a valid index into the cached list before an
                    // item is read; -1 means nothing is playing.
                    if (position >= 0 && position < arrayListStreamingMusic.size()) {
                        ItemCloud cloud = arrayListStreamingMusic.get(position);
                        // Toggles the like: the id is removed from the persistent likes and the
                        // first matching entry is removed from the in-memory list. Otherwise the
                        // item is added to both.
                        if (mAppService.isInFavoriteList(cloud)) {
                            OriUtil.removeLike(NowPlayingActivity.this, cloud.getId());
                            for (int i = 0; i < mAppService.itemcloudsYouHaveLiked.size(); i++) {
                                if (mAppService.itemcloudsYouHaveLiked.get(i).getId().equals(cloud.getId())) {
                                    mAppService.itemcloudsYouHaveLiked.remove(i);
                                    break;
                                }
                            }
                        } else {
                            mAppService.itemcloudsYouHaveLiked.add(cloud);
                            OriUtil.addLike(NowPlayingActivity.this, cloud);
                        }
                    }
                }

            }
        });

        //btnShare
        btnShare = (MaterialIconView) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only local tracks are shared; the tap does nothing while streaming.
                if (!mAppService.isStreamingMusic)
                    BoboUtils.shareTrack(NowPlayingActivity.this, MusicPlayer.getCurrentAudioId());
            }
        });

        //btnFindVideo
        btnSearchVideo = (MaterialIconView) findViewById(R.id.btnFindVideo);
        btnSearchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current track name to the search screen through
                // mAppService.navigationQuery.
                mAppService.navigationQuery = MusicPlayer.getTrackName();
                Intent intent = new Intent(NowPlayingActivity.this, SearchableActivity.class);
                startActivity(intent);
            }
        });

        // Equalizer Button
        btnEqualizer = (ImageView) findViewById(R.id.btnEqualizer);
        btnEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoboUtils.navigateToEqualizer(NowPlayingActivity.this);
            }
        });

        //Sleep button
        btnSleep = (MaterialIconView)findViewById(R.id.btnSleep);
        btnSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once in createDialog and reused on every tap.
                if (dialog!=null) {
                    dialog.show();
                }
            }
        });


        // Shuffle Button
        btnShuffle = (MaterialIconView) findViewById(R.id.btnShuffle);
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both icons are re-read from MusicPlayer after the change, so each reflects the
                // mode the player now reports.
                MusicPlayer.cycleShuffle();
                updateShuffleState();
                updateRepeatState();
            }
        });

        // Skip Previous
        btnSkiprevious = (MaterialIconView) findViewById(R.id.btnPlayPreviousSong);
        btnSkiprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip runs 200 ms after the tap, on a Handler bound to the main thread that
                // received the click.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.previous(NowPlayingActivity.this, true);
                    }
                }, 200);
            }
        });

        // Pause play
        btnPausePlay = (FloatingActionButton) findViewById(R.id.btnPlayPause);
        btnPausePlay.setImageDrawable(playPauseDrawable);
        // Sets the starting shape without animation to match the current play state.
        if (MusicPlayer.isPlaying()) {
            playPauseDrawable.transformToPause(false);
        } else {
            playPauseDrawable.transformToPlay(false);
        }
        btnPausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon animates to the shape the tap asks for. The actual state is picked up
                // by updatePlayPauseFloatingButton on a later tick.
                if (MusicPlayer.isPlaying()) {
                    playPauseDrawable.transformToPlay(true);
                } else {
                    playPauseDrawable.transformToPause(true);
                }
                // isMusicPlaying is not updated here. The next poll sees the new state and settles
                // the icon without animation.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playOrPause();
                    }
                }, 200);
            }
        });

        // Skip NExt
        btnSkipNext = (MaterialIconView) findViewById(R.id.btnPlayNextSong);
        btnSkipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.next();
                    }
                }, 200);
            }
        });

        // btnRepeat
        btnRepeat = (MaterialIconView) findViewById(R.id.btnRepeatSong);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as shuffle: cycle the mode, then redraw both icons from
                // MusicPlayer.
                MusicPlayer.cycleRepeat();
                updateRepeatState();
                updateShuffleState();
            }
        });

        //video youtube
        btnPlayVideoYoutube = (MaterialIconView) findViewById(R.id.videoYoutube);
        btnPlayVideoYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first use (countShow 0) with a loaded ad shows the ad and leaves opening the
                // video to onResume. Otherwise the cached video for the current audio id opens
                // directly.
                if (mAppService.countShow == 0 && mAppService.checkInterstitialAdLoaded()){
                    isNeedToNavigation = true;
                    mAppService.showAds();
                } else {
                    ItemTube itemTube = OriUtil.findTubeItem(MusicPlayer.getCurrentAudioId(), mAppService.preloadDataArrayList);
                    if (!itemTube.getId().equals(OriUtil.KEY_IMG_DATA)) {
                        mAppService.playingVideo = itemTube;
                        Intent intent = new Intent(NowPlayingActivity.this, PlayVideoActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        //txtPlayingSongTitle;
        txtPlayingSongTitle = (TextView) findViewById(R.id.txt_title_playing_song);
        //txtPlayingSongArtist
        txtPlayingSongArtist = (TextView) findViewById(R.id.txt_artist_playing_song);
        //txtCurrentTime
        txtCurrentTime = (TextView) findViewById(R.id.txtCurrentTime);
        // txtTotalTime
        txtDuration = (TextView) findViewById(R.id.txtTotalTime);

        // SeekBar
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The seek listener is attached before setupSongDetail starts the progress poll.
        setSeekBarListener();

        setupSongDetail();
    }

    private void goToPlaylist() {
        // Streaming and local playback each have their own queue screen.
        if (mAppService.isStreamingMusic) {
            Intent intent = new Intent(NowPlayingActivity.this, PlayingQueueStreamingActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(NowPlayingActivity.this, PlayingQueueActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Refreshes text, seek range and both mode icons. Runs at creation and whenever
     * mUpdateProgress detects a new audio id.
     */
    private void setupSongDetail(){
        updateSongDetails();
        updateShuffleState();
        updateRepeatState();
    }

    public void updateSongDetails() {
        if (txtPlayingSongTitle!=null) {
            txtPlayingSongTitle.setText(MusicPlayer.getTrackName());
        }
        if (txtPlayingSongArtist!=null) {
            txtPlayingSongArtist.setText(MusicPlayer.getArtistName());
        }
        if (seekBar!=null) {
            // The bar's range is the duration in milliseconds, matching MusicPlayer.position(),
            // which the poll divides by 1000 for display.
            seekBar.setMax((int) MusicPlayer.duration());
            if (mUpdateProgress != null) {
                // Drops any pending tick before scheduling a new one 50 ms out.
                seekBar.removeCallbacks(mUpdateProgress);
            }
            seekBar.postDelayed(mUpdateProgress, 50);
        }
    }

    public void updatePlayPauseFloatingButton() {
        // Reads the live state and changes the icon only when it differs from the cached flag.
        if (isMusicPlaying != MusicPlayer.isPlaying()) {
            isMusicPlaying = MusicPlayer.isPlaying();
            if (isMusicPlaying) {
                playPauseDrawable.transformToPause(false);
            } else {
                playPauseDrawable.transformToPlay(false);
            }
        }
    }

    public void updateShuffleState() {
        // 0 = shuffle off, 1 = shuffle on
        if (MusicPlayer.getShuffleMode() == 0) {
            btnShuffle.setColor(Color.WHITE);
        }
        if (MusicPlayer.getShuffleMode() == 1) {
            btnShuffle.setColor(Color.RED);
        }
    }

    public void updateRepeatState() {
        // 0 = no repeat, 1 = repeat current, 2 = repeat all
        if (MusicPlayer.getRepeatMode() == 0) {
            btnRepeat.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
        }
        if (MusicPlayer.getRepeatMode() == 1) {
            btnRepeat.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
        }
        if (MusicPlayer.getRepeatMode() == 2) {
            btnRepeat.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
        }
    }


    /**
     * Self-rescheduling poll that runs every 50 ms on the seek bar's handler. It moves the bar,
     * updates both time labels, syncs the play/pause icon and checks for a track change. Position
     * is in milliseconds: 83000 ms becomes 83 seconds for makeShortTimeString.
     */
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (seekBar!=null) {
                long position = MusicPlayer.position();
                seekBar.setProgress((int) position);
                // showLoading
                if (position <= 0 && loadingIndicator!=null && !isStarted){
                    loadingIndicator.startAnimating();
                    isStarted = true;
                }
                if (position > 0 && isStarted) {
                    if (loadingIndicator!=null) {
                        loadingIndicator.stopAnimating();
                        isStarted = false;
                    }
                }

                if (txtCurrentTime!=null) {
                    txtCurrentTime.setText(BoboUtils.makeShortTimeString(NowPlayingActivity.this, position / 1000));
                    updatePlayPauseFloatingButton();
                }
                if (txtDuration!=null) {
                    txtDuration.setText(BoboUtils.makeShortTimeString(NowPlayingActivity.this, MusicPlayer.duration() / 1000));
                }
                // While a stream is between 1 ms and 10000 ms in, the bar's maximum is re-read
                // from the duration each tick, so a duration that changes once playback starts
                // reaches the bar.
                if (mAppService.isStreamingMusic && position > 0 && position <= 10000){
                    seekBar.setMax((int) MusicPlayer.duration());
                }
            }
            // A changed audio id means a new track: the id is stored, the text and icons refresh,
            // and the background reloads.
            if (mAppService.currentAudioId!=MusicPlayer.getCurrentAudioId()){
                mAppService.currentAudioId = MusicPlayer.getCurrentAudioId();
                setupSongDetail();
                loadDefaultAsync();
            }
            // Reposts itself unconditionally; only removeCallbacks in onStop or updateSongDetails
            // cancels a pending tick.
            seekBar.postDelayed(mUpdateProgress, 50);
        }
    };

    private void setSeekBarListener(){
        // set listener Seekbar
        if (seekBar!=null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. The poll's own setProgress calls arrive with
                    // fromUser false, so they do not feed back into MusicPlayer.seek.
                    if (fromUser) {
                        MusicPlayer.seek(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }


    /**
     * Reports true only when an active network exists and is connected; any exception counts as
     * offline.
     */
    public boolean isInternetCon() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fallback when local album art fails to load. It shows the default background, then tries the
     * preload cache for the current song id. If the cache misses, it searches for a video with
     * "title artist", where "unknown" is stripped from the artist: "Song" with artist "unknown"
     * gives "Song ".
     */
    private void prepareLoadBackground(){
        String query = MusicPlayer.getTrackName();
        // The default is shown first, so a background is present while the lookup or search runs.
        setDefaultBackground();
        btnPlayVideoYoutube.setVisibility(View.GONE);
        if (MusicPlayer.getArtistName()!=null) {
            query = query + " "+MusicPlayer.getArtistName().replace("unknown","");
        }

        // Offline, or with suggestions turned off, the default background stays.
        if (isInternetCon()) {
            if (PreferencesUtility.getInstance(NowPlayingActivity.this).isAllowShowSuggestion()) {
                if (mAppService.preloadDataArrayList.size() > 0) {
                    boolean isLoaded = false;
                    for (int i = 0; i < mAppService.preloadDataArrayList.size(); i++) {
                        long id = MusicPlayer.getCurrentAudioId();
                        // A cache hit loads the stored video's large thumbnail and skips the
                        // search.
                        if (id==mAppService.preloadDataArrayList.get(i).getSongId()){
                            isLoaded = true;
                            mAppService.listPlayingVideo = new ArrayList<ItemTube>();
                            loadingBackgroundUrl = mAppService.preloadDataArrayList.get(i).getItemTube().getBigThumbUrl();
                            loadImgAsync(loadingBackgroundUrl);
                        }
                    }
                    if (!isLoaded){
                        // SearchTask reads this field from its worker thread, so it must be
                        // assigned before execute.
                        youtube = new YoutubeData();
                        new SearchTask().execute(query);
                    }
                } else {
                    youtube = new YoutubeData();
                    new SearchTask().execute(query);
                }
            } else {
                setDefaultBackground();
            }
        } else {
            setDefaultBackground();
        }
    }

    /**
     * Shows the fallback images. With a cached default drawable, the screen crossfades to it, and
     * the disc gets the cached default bitmap, which is loaded and cached on first need. Without
     * one, the default image is loaded and blurred into the background, and the disc bitmap is
     * only loaded into mAppService.defaultBitmap.
     */
    private void setDefaultBackground(){
        btnPlayVideoYoutube.setVisibility(View.GONE);
        if (mAppService.defaultDrawable!=null) {
            if (mScreenBackground.getDrawable()!=null) {
                // Layer 0 is the current image and layer 1 the new one; startTransition fades
                // between them over 200 ms.
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{mScreenBackground.getDrawable(), mAppService.defaultDrawable});
                mScreenBackground.setImageDrawable(td);
                td.startTransition(200);
            } else {
                mScreenBackground.setImageDrawable(mAppService.defaultDrawable);
            }
            if (mAppService.defaultBitmap!=null){
                mImageRotateBackground.setImageBitmap(mAppService.defaultBitmap);
            } else {
                ImageLoader.getInstance().loadImage(OriUtil.DEFAULT_CD_DRAWER,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.img)
                                .build(), new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                mAppService.defaultBitmap = loadedImage;
                                mImageRotateBackground.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }
                        });
            }
        }   else {
            ImageLoader.getInstance().loadImage(OriUtil.DEFAULT_IMG,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.img)
                            .build(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            doAlbumArtStuff(loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });
            ImageLoader.getInstance().loadImage(OriUtil.DEFAULT_CD_DRAWER,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.img)
                            .build(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mAppService.defaultBitmap = loadedImage;
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });
        }
    }

    /**
     * Each call starts its own blur task, so results are applied in the order the tasks finish.
     */
    public void doAlbumArtStuff(Bitmap loadedImage){
        BlurredBackground blurredNowPlaying = new BlurredBackground();
        blurredNowPlaying.execute(loadedImage);
    }

    private void loadDefaultAsync() {
        btnPlayVideoYoutube.setVisibility(View.GONE);
        // Each track starts with no video found; a found thumbnail sets the URL again.
        loadingBackgroundUrl = defaultBackgroundUrl;
        // Local tracks load album art by album id. Success fades the disc to it and blurs it into
        // the background; failure falls through to prepareLoadBackground.
        if (!mAppService.isStreamingMusic) {
            ImageLoader.getInstance().loadImage(BoboUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(),
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.img)
                            .build(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageViewAnimatedChange(NowPlayingActivity.this, mImageRotateBackground, loadedImage);
                            doAlbumArtStuff(loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            prepareLoadBackground();
                        }
                    });
        } else {
            // The streaming list is fetched from MusicPlayer only while the cached copy is empty.
            if (arrayListStreamingMusic.size() == 0) {
                arrayListStreamingMusic = MusicPlayer.getStreamingPlaylist();
            }
            // The queue position must be a valid index before its thumbnail is read; -1 or a
            // position past the list loads nothing.
            if (arrayListStreamingMusic.size()>0 && MusicPlayer.getQueuePosition()>=0 && MusicPlayer.getQueuePosition()<arrayListStreamingMusic.size()) {
                String url = getlargerUrl(arrayListStreamingMusic.get(MusicPlayer.getQueuePosition()).getImageThumb_Url());
                loadImgAsync(url);
            }
        }
    }

    public String getlargerUrl(String oldUrl){
        // Replaces every occurrence of "large" in the URL: "a-large.jpg" becomes "a-t500x500.jpg".
        return oldUrl.replace("large", "t500x500");
    }

    private void loadImgAsync(String url) {
        if (!url.contains("drawable://")) {
            ImageLoader.getInstance().loadImage(url,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.img)
                            .build(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            imageViewAnimatedChange(NowPlayingActivity.this, mImageRotateBackground, loadedImage);
                            doAlbumArtStuff(loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });
        } else {
            setDefaultBackground();
        }
    }


    public void imageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        // Fades the view out, swaps the bitmap in the fade-out's end callback so the change is not
        // seen mid-fade, then fades back in.
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    /**
     * Blurs a bitmap off the main thread with radius 6 and applies it in onPostExecute. Only the
     * first bitmap passed is used.
     */
    private class BlurredBackground extends AsyncTask<Bitmap, Void, Drawable>{

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
                Drawable result = null;
                try {
                    // Any exception leaves result null, and onPostExecute then changes nothing.
                    result = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], NowPlayingActivity.this, 6);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return result;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result!=null) {
                if (mScreenBackground.getDrawable()!=null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{mScreenBackground.getDrawable(), result});
                    mScreenBackground.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    mScreenBackground.setImageDrawable(result);
                }

                // The video button appears only after a blur succeeds and the URL being loaded is
                // not a resource URI.
                if (!loadingBackgroundUrl.contains("drawable://")) {
                    btnPlayVideoYoutube.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    private void createDialog() {
        // Builds the sleep-timer dialog once. It restores a running timer from preferences, sets
        // the controls to match the alarm state, and wires Start/Stop and Close.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.content_alarm, null);

        editText_input = (EditText) view.findViewById(R.id.editText_minute);
        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnStart = (Button) view.findViewById(R.id.btnStart);

        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);

        PreferencesUtility preferencesUtility = PreferencesUtility.getInstance(this);
        // Both values must be positive; cancelAlarm zeroes them, so a cancelled timer is never
        // restored here.
        if (preferencesUtility.getAlarmInterval()>0 && preferencesUtility.getTimeStartAlarm()>0) {
            // Seconds left are the interval minus the time since the start. Example: interval
            // 600000 ms, started 120000 ms ago, gives (600000 - 120000) / 1000 = 480, so the timer
            // is restored as running.
            long timerCount = (preferencesUtility.getAlarmInterval() - (System.currentTimeMillis() - preferencesUtility.getTimeStartAlarm()))/ 1000;
            if (timerCount > 0) {
                mAppService.interval = preferencesUtility.getAlarmInterval();
                mAppService.timeStartAlarm = preferencesUtility.getTimeStartAlarm();
                mAppService.alarmState = OriUtil.STATE_ON;
            }
        }

        if (mAppService.alarmState == OriUtil.STATE_OFF) {
            btnStart.setText(getString(R.string.start));
        }

        if (mAppService.alarmState == OriUtil.STATE_ON) {
            setControlVisible();
            if (mUpdateSleepTimer!=null) {
                btnStart.removeCallbacks(mUpdateSleepTimer);
            }
            // A restored timer starts its countdown display 100 ms later.
            btnStart.postDelayed(mUpdateSleepTimer, 100);
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppService.alarmState == OriUtil.STATE_OFF) {
                    // An empty field does nothing. Text that is not a number shows a toast and
                    // leaves timeInput at 0, so no alarm is set.
                    if (!editText_input.getText().toString().equals("")){
                        long timeInput=0;
                        try {
                            timeInput = Long.parseLong(editText_input.getText().toString());
                        } catch (NumberFormatException e){
                            Toast.makeText(NowPlayingActivity.this,getString(R.string.error_NumberFormatException),Toast.LENGTH_SHORT).show();
                        }

                        if (timeInput>0) {
                            // Minutes to milliseconds: an input of 15 gives 15 * 1000 * 60 =
                            // 900000.
                            mAppService.interval = timeInput * 1000 * 60;
                            mAppService.alarmState = OriUtil.STATE_ON;
                            // startAlarm records the start time that mUpdateSleepTimer subtracts,
                            // so it runs before the countdown is posted.
                            startAlarm(mAppService.interval);
                            if (mUpdateSleepTimer!=null) {
                                btnStart.removeCallbacks(mUpdateSleepTimer);
                            }
                            btnStart.postDelayed(mUpdateSleepTimer, 100);
                            dialog.cancel();
                            setControlVisible();
                        }
                    }
                } else {
                    // Stop: clears the state, cancels the alarm and its saved preferences, resets
                    // the input controls and halts the countdown.
                    mAppService.alarmState = OriUtil.STATE_OFF;
                    cancelAlarm(getApplicationContext());
                    setControlEnable();
                    if (mUpdateSleepTimer!=null) {
                        btnStart.removeCallbacks(mUpdateSleepTimer);
                    }
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        builder.setView(view);

        // The same dialog instance is reused for every sleep-button tap.
        dialog = builder.create();
    }

    /**
     * Running state: the button reads Stop, the labels are hidden and the input is locked.
     * mUpdateSleepTimer then writes the countdown into it.
     */
    private void setControlVisible(){
        btnStart.setText(getString(R.string.stop));
        textView1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        editText_input.setEnabled(false);
    }

    /**
     * Idle state: the button reads Start, the input resets to "00" and becomes editable again.
     */
    private void setControlEnable(){
        btnStart.setText(getString(R.string.start));
        editText_input.setText("00");
        textView1.setVisibility(View.VISIBLE);
        textView2.setVisibility(View.VISIBLE);
        editText_input.setEnabled(true);
    }

    public void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels through the same PendingIntent that startAlarm scheduled. The saved preferences
        // are then zeroed so createDialog will not bring the timer back.
        manager.cancel(mAppService.pendingIntent);
        PreferencesUtility.getInstance(this).setAlarmInterval(0);
        PreferencesUtility.getInstance(this).setTimeStartAlarm(0);
    }

    /**
     * Saves the start time and interval before scheduling, so a later createDialog can rebuild the
     * countdown. The broadcast fires at now + interval; for 900000 ms that is 15 minutes out.
     */
    public void startAlarm(long interval) {
        AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mAppService.timeStartAlarm  = System.currentTimeMillis();
        PreferencesUtility.getInstance(this).setTimeStartAlarm(mAppService.timeStartAlarm);
        PreferencesUtility.getInstance(this).setAlarmInterval(interval);
        // Since KitKat, set() may deliver late, so setExact keeps the wake-up on time there; older
        // releases use set().
        if (BoboUtils.isKikat()) {
            manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, mAppService.pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, mAppService.pendingIntent);
        }
        Toast.makeText(this,getString(R.string.alarm_set),Toast.LENGTH_SHORT).show();
    }

    /**
     * Recomputes the remaining seconds every 100 ms while the alarm runs. Once the value drops
     * below zero, or the timer ended elsewhere (the alarm fired), the controls go back to the
     * input state and alarmState returns to STATE_OFF.
     */
    public Runnable mUpdateSleepTimer = new Runnable() {
        @Override
        public void run() {

            if (dialog!=null && mAppService.alarmState == OriUtil.STATE_ON) {
                // Integer division truncates: an interval of 900000 ms with 30500 ms elapsed gives
                // 869500 / 1000 = 869 seconds.
                countTime = (mAppService.interval - (System.currentTimeMillis() - mAppService.timeStartAlarm)) / 1000;
            }
            if (countTime>=0 && mAppService.alarmState == OriUtil.STATE_ON) {
                editText_input.setText(BoboUtils.makeShortTimeString(NowPlayingActivity.this, countTime));
                // Reposts itself every 100 ms until the countdown passes zero or the state leaves
                // STATE_ON.
                btnStart.postDelayed(mUpdateSleepTimer, 100);
            } else {
                mAppService.alarmState = OriUtil.STATE_OFF;
                setControlEnable();
                if (mUpdateSleepTimer!=null) {
                    btnStart.removeCallbacks(mUpdateSleepTimer);
                }
            }
        }
    };

    /**
     * Searches for videos matching the track off the main thread. It stores the first result, or a
     * null item, in both the in-memory and persistent preload cache under the song id. Only when
     * the player is still on that song does it use the result as the background.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<ItemTube>> {
        // The song searched for; the player may have moved on when the result comes back.
        final long songId = MusicPlayer.getCurrentAudioId();

        @Override
        protected ArrayList<ItemTube> doInBackground(String... query) {
            // Any failure in the search leaves the result null, which onPostExecute treats as no
            // match.
            ArrayList<ItemTube> itemTubeSearch = null;
            try {
                // The playing-video list is cleared before the search runs.
                mAppService.listPlayingVideo = new ArrayList<ItemTube>();
                List<Video> videoList = youtube.searchVideo(query[0]);
                itemTubeSearch = youtube.getlistItemFromSearch(videoList);

            } catch (Exception e) {
            }

            return itemTubeSearch;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemTube> itemTubeList) {
            if (itemTubeList == null || itemTubeList.size() == 0) {
                // An empty or failed search still caches an entry for this song id. The next
                // prepareLoadBackground for this song then finds it and does not search again.
                mAppService.preloadDataArrayList.add(new PreloadData(songId, OriUtil.createNullItem()));
                OriUtil.addPreloadItem(NowPlayingActivity.this, OriUtil.createNullItem(), songId);
                // The default background is shown only if this song is still playing.
                if (songId == MusicPlayer.getCurrentAudioId()) {
                    setDefaultBackground();
                }
            } else if (songId != MusicPlayer.getCurrentAudioId()) {
                // Kept for the song searched for, but not shown over another song.
                mAppService.preloadDataArrayList.add(new PreloadData(songId, itemTubeList.get(0)));
                OriUtil.addPreloadItem(NowPlayingActivity.this, itemTubeList.get(0), songId);
            } else {
                // The player is still on the searched song: the full list becomes the
                // playing-video list and the first thumbnail is loaded as the background.
                mAppService.listPlayingVideo = itemTubeList;
                if (mAppService.listPlayingVideo.size() >= 1) {
                    loadingBackgroundUrl = mAppService.listPlayingVideo.get(0).getBigThumbUrl();
                    loadImgAsync(loadingBackgroundUrl);
                } else {
                    loadingBackgroundUrl = defaultBackgroundUrl;
                }
                mAppService.preloadDataArrayList.add(new PreloadData(songId, itemTubeList.get(0)));
                OriUtil.addPreloadItem(NowPlayingActivity.this, itemTubeList.get(0), songId);
            }
        }
    }

}
