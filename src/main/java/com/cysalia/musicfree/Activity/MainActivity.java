/*
 * Runs the main library screen: six tabbed list pages in a ViewPager, a bottom now-playing bar, a
 * navigation drawer and a sleep-timer dialog driven by AlarmManager. onCreate gets storage access
 * first (asking on Marshmallow and later), then loadEverything posts setUpUI, which builds the
 * pager and tabs, the logo thumbnail, the timer dialog and finally the bottom bar, in that order.
 * Flags and timer values kept in mAppService tie this screen to others: tabs consume their reload
 * flags when selected or resumed, and the bottom bar polls MusicPlayer every 100 ms. The
 * sleep-timer start time and interval are also saved in PreferencesUtility, so a new instance can
 * pick up a running countdown.
 */
package com.cysalia.musicfree.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cysalia.musicfree.CustomUI.ZoomOutPageTransformer;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicFragment.AdapterForMyMusicFragment;
import com.cysalia.musicfree.MyMusicFragment.FragmentAlbums;
import com.cysalia.musicfree.MyMusicFragment.FragmentAllSongs;
import com.cysalia.musicfree.MyMusicFragment.FragmentArtists;
import com.cysalia.musicfree.MyMusicFragment.FragmentFolders;
import com.cysalia.musicfree.MyMusicFragment.FragmentGenres;
import com.cysalia.musicfree.MyMusicFragment.FragmentMyPlaylists;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.broadcastReceiver.BoboAlarmReceiver;
import com.cysalia.musicfree.permissions.Bobo;
import com.cysalia.musicfree.permissions.PermissionCallback;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;
import com.cysalia.musicfree.widgets.PlayPauseDrawable;

import de.hdodenhof.circleimageview.CircleImageView;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, ServiceConnection {
    /**
     * Tapping this item opens the now-playing screen, with an ad shown instead on some taps; see
     * loadBottomBar.
     */
    BottomNavigationItemView bottomNavigationItemView;
    LinearLayout bottombar;
    MaterialIconView btnSkipPre;
    MaterialIconView btnSkipNext;
    FloatingActionButton btnPausePlay;
    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    TextView txtSongTitle;
    TextView txtSongArtist;
    /**
     * Compared with MusicPlayer.getCurrentAudioId() both to decide whether the bar text is
     * rewritten and whether a bar tap navigates. It starts at -2 and is not reassigned in this
     * class.
     */
    long currentAudioId = -2;
    /**
     * Wraps setUpUI so loadEverything can post it to the main thread's message queue.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setUpUI();
        }
    };
    ViewPager viewPager;
    TabLayout tabLayout;
    AdapterForMyMusicFragment adapterForMainFragment;
    /**
     * A loop that reposts itself through btnPausePlay every 100 ms until removeCallbacks is
     * called. loadBottomBar, onResume and onDestroy each remove it first, so at most one copy is
     * queued. It also consumes the playlist reload flag on every tick, whichever tab is showing.
     */
    public Runnable mUpdateBottomAppbar = new Runnable() {
        @Override
        public void run() {
            if (currentAudioId != MusicPlayer.getCurrentAudioId()) {
                txtSongTitle.setText(MusicPlayer.getTrackName());
                txtSongArtist.setText(MusicPlayer.getArtistName());
            }

            // need to reload playlist
            if (mAppService.isNeedToReloadPlaylist) {
                // The flag is cleared before reloading so the next tick, 100 ms later, does not
                // reload the playlists again.
                mAppService.isNeedToReloadPlaylist = false;
                if (fragmentMyPlaylists != null)
                    fragmentMyPlaylists.reloadPlaylists();
            }

            // Keeps the button in step with the real player state, including toggles made on other
            // screens and the delayed toggle from a tap.
            updatePlayPauseFloatingButton();

            // reload bottom bar every 100 ms
            btnPausePlay.postDelayed(mUpdateBottomAppbar, 100);
        }
    };
    PreferencesUtility preferencesUtility;

    /**
     * -1 means no tab has been selected yet; onResume skips refreshUi until a tab selection sets
     * this.
     */
    private int tabPosition = -1;
    /**
     * The play state last drawn on the button, so updatePlayPauseFloatingButton animates only when
     * the state changes.
     */
    private boolean isMusicPlaying = false;
    /**
     * Granting runs loadEverything, which builds the whole screen. Refusing only shows a toast, so
     * the pager, bottom bar and timer dialog stay unbuilt.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {
            Toast.makeText(MainActivity.this, getString(R.string.action_deni), Toast.LENGTH_LONG).show();
        }
    };
    //For alarm
    AlertDialog dialog;
    /**
     * These views belong to the timer dialog and are null until createDialog runs inside setUpUI,
     * hence the null checks in onResume and onDestroy.
     */
    EditText editText_input;
    Button btnClose;
    Button btnStart;
    TextView textView1;
    TextView textView2;

    /**
     * Created once per activity, or taken from the restored tabs in setupViewPager. refreshUi
     * calls these instances directly, so they must be the ones added to the pager.
     */
    FragmentAllSongs fragmentAllSongs = new FragmentAllSongs();
    FragmentAlbums fragmentAlbums = new FragmentAlbums();
    FragmentArtists fragmentArtists = new FragmentArtists();
    FragmentGenres fragmentGenres = new FragmentGenres();
    FragmentMyPlaylists fragmentMyPlaylists = new FragmentMyPlaylists();
    FragmentFolders fragmentFolders = new FragmentFolders();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Recent preload data is read before anything else, ahead of the posted setUpUI.
        mAppService.preloadDataArrayList = OriUtil.getRecentPreloadData(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBar();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Must be set here: createDialog, reached later through the posted setUpUI, reads saved
        // timer values from it.
        preferencesUtility = PreferencesUtility.getInstance(this);
        // Before Marshmallow, storage permission is granted at install time, so loading starts
        // without asking.
        if (BoboUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }

        String action = getIntent().getAction();
        // An external view intent opens its file after a 550 ms delay. The queue is emptied first
        // so the opened file becomes the only entry. One without data opens nothing.
        if (Intent.ACTION_VIEW.equals(action) && getIntent().getData() != null) {
            // Created on the main thread, so the delayed runnable runs there and may touch the
            // player and start activities.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // clear playing queue before open new file to playing queue
                    MusicPlayer.clearQueue();

                    // A file URI gives its path; a content URI is handed over whole.
                    Uri data = getIntent().getData();
                    String path = "file".equals(data.getScheme()) ? data.getPath() : data.toString();
                    // open external call
                    MusicPlayer.openFile(path);
                    // play the song
                    MusicPlayer.playOrPause();
                    // gotoNowPlaying adds its own 200 ms, so the player screen opens about 750 ms
                    // after onCreate.
                    gotoNowPlaying();
                }
            }, 550);
        }
    }

    /**
     * Shows the up arrow and home icon and sets the title; does nothing when the toolbar did not
     * become the support action bar.
     */
    public void setActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.offline_page);
        }
    }

    /**
     * Called last in setUpUI, once the pager and dialog exist; it ends by starting the bottom-bar
     * polling loop.
     */
    private void loadBottomBar() {
        bottomNavigationItemView = (BottomNavigationItemView) findViewById(R.id.nav_bottom_bobo);
        bottombar = (LinearLayout) findViewById(R.id.bottom_bar);

        bottomNavigationItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAudioId != MusicPlayer.getCurrentAudioId()) {
                    // The counter rises on each navigating tap. On every 7th tap (7, 14, 21 and so
                    // on), if an interstitial is loaded, the ad is shown and isNeedToNavigation is
                    // set. onResume then opens now playing when this activity comes back.
                    mAppService.openCount++;

                    if (mAppService.openCount % 7 == 0 && mAppService.checkInterstitialAdLoaded()) {
                        mAppService.isNeedToNavigation = true;
                        mAppService.showAds();
                    } else {
                        gotoNowPlaying();
                    }
                }
            }
        });

        txtSongTitle = (TextView) findViewById(R.id.txt_binding_playing_song_title_main);
        txtSongArtist = (TextView) findViewById(R.id.txt_binding_author_main);


        //Skip
        btnSkipPre = (MaterialIconView) findViewById(R.id.btn_skip_pre);
        // Skipping back and forward both run 200 ms after the tap. The bar's text is refreshed by
        // the polling loop, not here.
        btnSkipPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.previous(MainActivity.this, true);
                    }
                }, 200);
            }
        });

        btnSkipNext = (MaterialIconView) findViewById(R.id.btn_skip_next);
        btnSkipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.next();
                    }
                }, 200);
            }
        });


        //Play
        btnPausePlay = (FloatingActionButton) findViewById(R.id.btn_pause_play);

        // The initial shape is set without animation (false) to match the player's state when the
        // bar is built.
        btnPausePlay.setImageDrawable(playPauseDrawable);
        if (MusicPlayer.isPlaying()) {
            playPauseDrawable.transformToPause(false);
        } else {
            playPauseDrawable.transformToPlay(false);
        }

        btnPausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable animates at once to the shape the tap asks for. The player is toggled
                // 200 ms later; updatePlayPauseFloatingButton sets the final shape once it changes.
                if (MusicPlayer.isPlaying()) {
                    playPauseDrawable.transformToPlay(true);
                } else {
                    playPauseDrawable.transformToPause(true);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playOrPause();
                    }
                }, 200);
            }
        });

        // Removing any queued copy first keeps a second run of setUpUI, after a late permission
        // grant, from starting a second polling loop.
        if (mUpdateBottomAppbar != null)
            btnPausePlay.removeCallbacks(mUpdateBottomAppbar);

        // start reloading the bottom bar after 50 ms
        btnPausePlay.postDelayed(mUpdateBottomAppbar, 50);
    }

    /**
     * Redraws only on a change of state. For example, if the last drawn state was playing and the
     * player now reports paused, the field flips to false and the play shape is shown; further
     * ticks do nothing until the state changes again.
     */
    public void updatePlayPauseFloatingButton() {
        if (isMusicPlaying != MusicPlayer.isPlaying()) {
            isMusicPlaying = MusicPlayer.isPlaying();
            if (isMusicPlaying) {
                playPauseDrawable.transformToPause(false);
            } else {
                playPauseDrawable.transformToPlay(false);
            }
        }
    }

    /**
     * Loads at once when permission is already held; otherwise the answer arrives through
     * onRequestPermissionsResult and permissionReadstorageCallback.
     */
    private void checkPermissionAndThenLoad() {
        if (Bobo.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            Bobo.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    /**
     * Posting with no delay still defers setUpUI until the current main-thread work ends. From
     * onCreate, that means after onCreate returns.
     */
    private void loadEverything() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        }, 0);
    }

    /**
     * Order matters: the pager needs its adapter before the tabs attach to it, and loadBottomBar
     * runs last.
     */
    public void setUpUI() {
        viewPager = (ViewPager) findViewById(R.id.main_viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);

            // This code below is for offscreen page limit
            viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        }

        tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator following swipes as well as taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Saved so onResume can refresh the same tab later.
                tabPosition = tab.getPosition();
                viewPager.setCurrentItem(tabPosition);
                // this code refresh data when tab is selected
                refreshUi();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        loadBackgroundAsync();
        createDialog();
        loadBottomBar();
    }

    /**
     * Loads OriUtil.DEFAULT_LOGO into the round thumbnail and caches the bitmap in memory. The
     * failure callback is empty, so on failure the view keeps its layout image.
     */
    private void loadBackgroundAsync() {
        final CircleImageView ic_icon = (CircleImageView) findViewById(R.id.imgViewMainThumbbar);

        ImageLoader.getInstance().
                loadImage(OriUtil.DEFAULT_LOGO,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.ic_logo)
                                .build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ic_icon.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }
                        });
    }

    /**
     * Each case handles only the selected tab and consumes only its own flag. Flags for other tabs
     * stay set until those tabs are selected. Indexes 0 to 5 match the order in which
     * setupViewPager adds the pages.
     */
    private void refreshUi() {
        switch (tabPosition) {
            case 0:
                // The shared song and folder lists are emptied and the flag cleared before
                // restartLoader, so selecting the tab again does not repeat the reload.
                // isNeedToReloadFolder is left untouched here.
                if (mAppService.isNeedToReloadAllSong) {
                    // clear all song and re-get it
                    mAppService.allSongs.clear();
                    // clear folder and re get it
                    mAppService.folders.clear();
                    mAppService.isNeedToReloadAllSong = false;
                    // restart re-load data
                    fragmentAllSongs.restartLoader();
                }
                break;

            case 1:
                if (mAppService.isNeedToReloadlAlbum) {
                    mAppService.isNeedToReloadlAlbum = false;
                    fragmentAlbums.reloadAdapter();
                }

                break;

            case 2:
                if (mAppService.isNeedToReloadArtist) {
                    mAppService.isNeedToReloadArtist = false;
                    fragmentArtists.reloadAdapter();
                }

                break;

            case 3:
                if (mAppService.isNeedToReloadGenres) {
                    mAppService.isNeedToReloadGenres = false;
                    fragmentGenres.reloadAdapter();
                }

                break;

            case 4:
                if (mAppService.isNeedToReloadPlaylist) {
                    mAppService.isNeedToReloadPlaylist = false;
                    fragmentMyPlaylists.reloadPlaylists();
                }

                break;

            case 5:
                if (mAppService.isNeedToReloadFolder) {
                    mAppService.isNeedToReloadFolder = false;
                    fragmentFolders.reloadFolderNow();
                }

                break;

            default:
                break;
        }
    }


    /**
     * Builds a new adapter on each call. Pages are added in a fixed order: songs, albums, artists,
     * genres, playlists, folders.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapterForMainFragment = new AdapterForMyMusicFragment(getSupportFragmentManager());
        // After a recreation the pager shows the tabs that the fragment manager restored.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Each restored fragment replaces the field of its type. If several of one type are
            // present, the last one in the list is kept.
            if (fragment instanceof FragmentAllSongs) fragmentAllSongs = (FragmentAllSongs) fragment;
            if (fragment instanceof FragmentAlbums) fragmentAlbums = (FragmentAlbums) fragment;
            if (fragment instanceof FragmentArtists) fragmentArtists = (FragmentArtists) fragment;
            if (fragment instanceof FragmentGenres) fragmentGenres = (FragmentGenres) fragment;
            if (fragment instanceof FragmentMyPlaylists) fragmentMyPlaylists = (FragmentMyPlaylists) fragment;
            if (fragment instanceof FragmentFolders) fragmentFolders = (FragmentFolders) fragment;
        }

        // First parameter is fragment
        // Second parameter is name of tab
        adapterForMainFragment.addFragment(fragmentAllSongs, getString(R.string.songs));
        adapterForMainFragment.addFragment(fragmentAlbums, getString(R.string.albums));
        adapterForMainFragment.addFragment(fragmentArtists, getString(R.string.artists));
        adapterForMainFragment.addFragment(fragmentGenres, getString(R.string.genres));
        adapterForMainFragment.addFragment(fragmentMyPlaylists, getString(R.string.playlist));
        adapterForMainFragment.addFragment(fragmentFolders, getString(R.string.folder));

        viewPager.setAdapter(adapterForMainFragment);
        // The true argument draws pages in reverse order while ZoomOutPageTransformer animates
        // them.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * Results are handed to Bobo, which calls the PermissionCallback given to askForPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Bobo.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Back closes the drawer first when it is open; only a second press reaches the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu_search_none, menu);
        return true;
    }

    /**
     * Search uses the same storage-permission gate as onCreate. After a grant from here, the
     * callback runs loadEverything, not the search screen, so the user taps search again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            if (BoboUtils.isMarshmallow()) {
                if (Bobo.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    navigateToSearch(this);
                } else {
                    Bobo.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
                }
            } else {
                navigateToSearch(this);
            }


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves the tapped drawer item unhighlighted; the drawer is closed for every
     * item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_equalizer) {
            BoboUtils.navigateToEqualizer(this);
        } else if (id == R.id.nav_sleep_timer) {
            // The timer dialog exists only after setUpUI has run, so before that this item just
            // closes the drawer.
            if (dialog != null)
                dialog.show();
        } else if (id == R.id.nav_setting) {
            gotoSetting();
        } else if (id == R.id.nav_follow) {
            String url = "https://musicapp.example/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (id == R.id.nav_rate_app) {
            //Rate app
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            // NO_HISTORY keeps the store off this app's back stack. NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    private void gotoSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void gotoPlayingQueue() {
        Intent intent = new Intent(this, PlayingQueueActivity.class);
        startActivity(intent);
    }

    /**
     * Waits 200 ms before starting the player screen with a slide-up transition.
     */
    private void gotoNowPlaying() {
        Handler handler = new Handler();
        // delay time for run anim
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, NowPlayingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
            }
        }, 200);
    }

    /**
     * Static, taking any Activity as the caller. The flag turns off the window transition into the
     * search screen.
     */
    public static void navigateToSearch(Activity context){
        Intent intent = new Intent(context, SearchLibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * When a restart is requested, recreate() replaces all other resume work, though the
     * isNeedToNavigation check at the end still runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mAppService.isNeedToReStartActivity) {
            mAppService.isNeedToReStartActivity = false;
            recreate();
        } else {
            // if user has went to other tab, call refreshUi
            if (tabPosition != -1 && viewPager != null && tabLayout != null)
                refreshUi();

            // Removing and reposting restarts the bar loop at once without queueing a second copy.
            if (btnPausePlay != null && mUpdateBottomAppbar != null) {
                btnPausePlay.removeCallbacks(mUpdateBottomAppbar);
                // reload bottom bar every 100 ms
                btnPausePlay.postDelayed(mUpdateBottomAppbar, 100);
            }
            if (btnStart != null && mAppService != null) {
                // alarmState STATE_ON means the sleep timer is running, so the dialog switches to
                // its stop controls and the countdown restarts. STATE_OFF means idle.
                if (mAppService.alarmState == OriUtil.STATE_ON) {
                    setControlVisible();
                    if (mUpdateSleepTimer != null)
                        btnStart.removeCallbacks(mUpdateSleepTimer);

                    btnStart.postDelayed(mUpdateSleepTimer, 100);
                }
                if (mAppService.alarmState == OriUtil.STATE_OFF) {
                    setControlEnable();
                }
            }
        }

        // Set when the bar tap showed an ad; the postponed navigation happens here once this
        // screen resumes.
        if (mAppService.isNeedToNavigation) {
            mAppService.isNeedToNavigation = false;
            gotoNowPlaying();
        }
    }

    @Override
    public void onDestroy() {
        // The shared song and folder lists are emptied so the next instance loads them again. The sleep timer
        // and bottom bar loops are stopped so they no longer post to this activity's views.
        super.onDestroy();

        // clear all data to re-get it
        mAppService.allSongs.clear();
        mAppService.folders.clear();

        if (mUpdateSleepTimer != null && btnStart != null) {
            btnStart.removeCallbacks(mUpdateSleepTimer);
        }
        if (mUpdateBottomAppbar != null && btnPausePlay != null) {
            btnPausePlay.removeCallbacks(mUpdateBottomAppbar);
        }

        // clear memory
        tabLayout = null;
        viewPager = null;
    }

    /**
     * Cancels the PendingIntent built in createDialog and zeroes both saved values, so
     * createDialog's restore check, which needs both above 0, no longer resumes the timer.
     */
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(mAppService.pendingIntent);

        PreferencesUtility.getInstance(this).setAlarmInterval(0);
        PreferencesUtility.getInstance(this).setTimeStartAlarm(0);
    }

    /**
     * The interval is in milliseconds and must already be stored in mAppService.interval by the
     * caller, since the countdown reads that field.
     */
    public void startAlarm(long interval) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        mAppService.timeStartAlarm = System.currentTimeMillis();
        preferencesUtility.setTimeStartAlarm(mAppService.timeStartAlarm);
        preferencesUtility.setAlarmInterval(interval);

        // RTC_WAKEUP uses wall-clock time and wakes the device. On API 19 and later set() is
        // inexact, so the broadcast may come somewhat after the countdown shown in the dialog
        // ends.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, mAppService.pendingIntent);
        Toast.makeText(this, getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Works out the remaining seconds from the wall clock on each 100 ms tick, not by counting
     * down, so time spent paused is counted too. Example: interval 600000 ms started 90500 ms ago
     * gives (600000 - 90500) / 1000 = 509 seconds. Java division truncates toward zero, so 0 is
     * shown from 999 ms left until 999 ms past; restored start controls appear once the value
     * reaches -1.
     */
    public Runnable mUpdateSleepTimer = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                if (mAppService.alarmState == OriUtil.STATE_ON) {
                    countTime = (mAppService.interval - (System.currentTimeMillis() - mAppService.timeStartAlarm)) / 1000;

                    if (countTime >= 0) {
                        editText_input.setText(BoboUtils.makeShortTimeString(MainActivity.this, countTime));
                        btnStart.postDelayed(mUpdateSleepTimer, 100);
                    } else {
                        setControlEnable();

                        if (mUpdateSleepTimer != null)
                            btnStart.removeCallbacks(mUpdateSleepTimer);
                    }
                } else {
                    // If the timer was stopped elsewhere, the loop ends and the start controls
                    // come back.
                    setControlEnable();

                    if (mUpdateSleepTimer != null)
                        btnStart.removeCallbacks(mUpdateSleepTimer);
                }
            }
        }
    };
    /**
     * Remaining seconds, written and read only by mUpdateSleepTimer.
     */
    long countTime = 0;

    private void createDialog() {
        // Request code 0, flags 0 and the same receiver intent match across calls, so a later
        // instance gets an equal PendingIntent and can cancel an alarm set by an earlier one.
        mAppService.pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BoboAlarmReceiver.class), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.content_alarm, null);

        editText_input = (EditText) view.findViewById(R.id.editText_minute);

        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnStart = (Button) view.findViewById(R.id.btnStart);

        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);

        // check phone reboot
        if (preferencesUtility.getAlarmInterval() > 0 &&
                preferencesUtility.getTimeStartAlarm() > 0) {
            // Remaining seconds from the saved values. Example: interval 1800000 ms started
            // 1200000 ms ago gives 600 seconds, so the timer is marked running again. If the
            // result is 0 or less, state is left as it was.
            long timerCount = (preferencesUtility.getAlarmInterval() -
                    (System.currentTimeMillis() - preferencesUtility.getTimeStartAlarm())) / 1000;
            if (timerCount > 0) {
                mAppService.interval = preferencesUtility.getAlarmInterval();
                mAppService.timeStartAlarm = preferencesUtility.getTimeStartAlarm();
                mAppService.alarmState = OriUtil.STATE_ON;
            }
        }

        // STATE_OFF shows the start label; STATE_ON switches to stop controls and restarts the
        // countdown loop.
        if (mAppService.alarmState == OriUtil.STATE_OFF) {
            btnStart.setText(getString(R.string.start));
        }
        if (mAppService.alarmState == OriUtil.STATE_ON) {
            setControlVisible();

            if (mUpdateSleepTimer != null)
                btnStart.removeCallbacks(mUpdateSleepTimer);

            btnStart.postDelayed(mUpdateSleepTimer, 100);
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one button both starts and stops. In the off state it reads the minutes; in
                // any other state it stops the timer.
                if (mAppService.alarmState == OriUtil.STATE_OFF) {
                    // An empty field, 0 or a negative number starts nothing and the dialog stays
                    // open. Example: 20 gives 1000 * 20 * 60 = 1200000 ms.
                    if (!editText_input.getText().toString().equals("")) {
                        long timeInput = Long.parseLong(editText_input.getText().toString());
                        if (timeInput > 0) {
                            // minutes to milliseconds
                            mAppService.interval = 1000 * timeInput * 60;
                            mAppService.alarmState = OriUtil.STATE_ON;

                            startAlarm(mAppService.interval);
                            if (mUpdateSleepTimer != null)
                                btnStart.removeCallbacks(mUpdateSleepTimer);
                            btnStart.postDelayed(mUpdateSleepTimer, 100);
                            // The dialog closes after starting; setControlVisible prepares the
                            // stop controls for when it is opened again.
                            dialog.cancel();
                            setControlVisible();
                        }
                    }
                } else {
                    // Stopping resets the state, cancels the system alarm, clears the saved values
                    // and halts the countdown loop.
                    mAppService.alarmState = OriUtil.STATE_OFF;
                    cancelAlarm(MainActivity.this);
                    setControlEnable();

                    if (mUpdateSleepTimer != null)
                        btnStart.removeCallbacks(mUpdateSleepTimer);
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

        dialog = builder.create();
    }

    /**
     * Stop mode: the labels are hidden and the input is locked, since the countdown writes its
     * text into the same field.
     */
    private void setControlVisible() {
        btnStart.setText(getString(R.string.stop));
        textView1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        editText_input.setEnabled(false);
    }

    /**
     * Start mode: the field is reset to "00", the labels come back and typing is allowed again.
     */
    private void setControlEnable() {
        btnStart.setText(getString(R.string.start));
        editText_input.setText("00");
        textView1.setVisibility(View.VISIBLE);
        textView2.setVisibility(View.VISIBLE);
        editText_input.setEnabled(true);
    }
}
