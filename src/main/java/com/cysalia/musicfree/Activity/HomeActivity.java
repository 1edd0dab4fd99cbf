/*
 * Builds the home screen: a navigation drawer, a pager of featured music videos, several chart and
 * suggestion track lists, and a mini player bar. Home data is fetched only after the connectivity
 * receiver first sees a network. It then starts one AsyncTask per section; each task downloads
 * JSON on a background thread and, in onPostExecute, fills its section's list, adapter and
 * visibility. A self-rescheduling Runnable polls MusicPlayer every 100 ms to keep the bar's title,
 * play/pause icon and liked list current; onStop halts it and onResume restarts it. Flags on
 * mAppService carry navigation requests across an ad display and back into onResume.
 */
package com.cysalia.musicfree.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cysalia.musicfree.CustomProgressBar.LoadingIndicatorView;
import com.cysalia.musicfree.CustomUI.ZoomOutPageTransformer;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.OnlineFragment.AdapterForSearchFragment;
import com.cysalia.musicfree.OnlineFragment.Fragment_Single_Video;
import com.cysalia.musicfree.OnlineViewModel.AdapterForItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.permissions.Bobo;
import com.cysalia.musicfree.permissions.PermissionCallback;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.ConnectivityStatus;
import com.cysalia.musicfree.utils.ImageUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;
import com.cysalia.musicfree.widgets.PlayPauseDrawable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * One AdapterForItemCloud per track section. Each is created in loadUI over that section's
     * list, then given fresh lists through updateListItem when a task finishes.
     */
    AdapterForItemCloud adapterForItemCloudRecommentTrack;
    AdapterForItemCloud adapterForItemCloudMightLikeTrack;
    AdapterForItemCloud adapterForItemCloudTopTrack;
    AdapterForItemCloud adapterForItemCloudTrendingTrack;
    AdapterForItemCloud adapterForItemCloudLikedTrack;
    AdapterForSearchFragment adapterForSearchFragment;
    RecyclerView recyclerViewTrendingTrack;
    RecyclerView recyclerViewTopTrack;
    RecyclerView recyclerViewLiked;
    RecyclerView recyclerViewRecommentTrack;
    RecyclerView recyclerViewYouMightLike;
    RelativeLayout relativeLayoutYouMightLiked;
    RelativeLayout relativeLayoutRecommentTrack;
    RelativeLayout relativeLayoutHotTrack;
    RelativeLayout relativeLayoutTopTrack;
    RelativeLayout relativeLayoutYoulikedTrack;
    TextView txtMoreHotTrack;
    TextView txtMoreTopTrack;
    TextView txtSongTitle;
    TextView txtSongArtist;

    ViewPager viewPager;
    LinearLayout bottombar;
    BottomNavigationItemView bottomNavigationItemView;
    MaterialIconView btnSkipPre;
    MaterialIconView btnSkipNext;
    FloatingActionButton btnPausePlay;
    /**
     * Backing lists for the sections. The tasks replace them with new ArrayList instances rather
     * than clearing them, so the adapters are re-pointed through updateListItem each time.
     */
    ArrayList<ItemCloud> itemsTopTrack = new ArrayList<>();
    ArrayList<ItemCloud> itemsTrendingTrack = new ArrayList<>();
    ArrayList<ItemCloud> itemsRecommentTrack = new ArrayList<>();
    ArrayList<ItemCloud> itemsYouMightLikeTrack = new ArrayList<>();
    /**
     * Video items from the playlist request; setupViewPager reads them by index, so it must hold
     * at least four entries before the pager is built.
     */
    ArrayList<ItemTube> itemTubes=new ArrayList<>();
    /**
     * Single drawable shared by the floating play/pause button; both the click handler and the
     * polling loop morph it between its play and pause shapes.
     */
    PlayPauseDrawable playPauseDrawable=new PlayPauseDrawable();

    public LoadingIndicatorView loadingIndicator;
    YoutubeData youtubeData;

    MenuItem mmyActionMenuItem;
    SearchView searchView;
    PreferencesUtility preferencesUtility;
    /**
     * Starts at -2 and is compared with MusicPlayer.getCurrentAudioId() in the polling loop and in
     * the bottom-bar click handler.
     */
    long currentAudioId = -2;
    /**
     * Guards loadHomeData so repeated connectivity broadcasts trigger the network requests only
     * once per activity instance.
     */
    boolean isDataLoaded = false;

    /**
     * Connectivity receiver and the only caller of loadHomeData. With no connection it shows a
     * long toast; on the first connected broadcast it sets isDataLoaded before loading, so later
     * broadcasts (reconnects, re-registration in onResume) do not fetch again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityStatus.isConnected(HomeActivity.this)) {
                Toast.makeText(HomeActivity.this, "Không có mạng, vui lòng kiểm tra kết nối!", Toast.LENGTH_LONG).show();
            } else {
                if (!isDataLoaded) {
                    isDataLoaded = true;
                    loadHomeData();
                }
            }
        }
    };

    /**
     * Polling loop for the mini player bar. Each run refreshes title and artist, reloads the liked
     * list if another screen raised isNeedToReloadLiked, syncs the play/pause icon, then posts
     * itself again on btnPausePlay 100 ms later. It keeps running until removeCallbacks in onStop.
     */
    public Runnable mUpdateBottomAppbar = new Runnable() {
        public void run() {
            if (currentAudioId != MusicPlayer.getCurrentAudioId()) {
                txtSongTitle.setText(MusicPlayer.getTrackName());
                txtSongArtist.setText(MusicPlayer.getArtistName());
            }

            // The flag is cleared before reloading so a single request causes exactly one reload.
            // The liked section is shown only when the reloaded list is non-empty.
            if (mAppService.isNeedToReloadLiked) {
                mAppService.isNeedToReloadLiked = false;
                mAppService.itemcloudsYouHaveLiked = OriUtil.getLikeItem(HomeActivity.this);

                if (adapterForItemCloudLikedTrack != null) {
                    if (mAppService.itemcloudsYouHaveLiked.size() > 0) {
                        relativeLayoutYoulikedTrack.setVisibility(RelativeLayout.VISIBLE);
                    } else {
                        relativeLayoutYoulikedTrack.setVisibility(RelativeLayout.GONE);
                    }
                    adapterForItemCloudLikedTrack.updateListItem(mAppService.itemcloudsYouHaveLiked);
                    adapterForItemCloudLikedTrack.notifyDataSetChanged();
                }
            }

            updatePlayPauseFloatingButton();
            btnPausePlay.postDelayed(mUpdateBottomAppbar, 100L);
        }
    };

    /**
     * Last playing state seen by updatePlayPauseFloatingButton; starts false, so a player that is
     * already playing is picked up on the first poll.
     */
    private boolean isBottomBarVisible = false;
    private boolean isMusicPlaying=false;

    /**
     * Morphs the drawable only when MusicPlayer.isPlaying() differs from the cached value, so the
     * 100 ms poll does not restart the morph on every tick. It passes false, whereas the button's
     * click handler passes true.
     */
    public void updatePlayPauseFloatingButton() {
        if (isMusicPlaying!=MusicPlayer.isPlaying()){
            isMusicPlaying=MusicPlayer.isPlaying();
            if (isMusicPlaying){
                playPauseDrawable.transformToPause(false);
            }else{
                playPauseDrawable.transformToPlay(false);
            }
        }
    }

    TabLayout tabLayout;
    /**
     * Index of the last tab selected in the video pager's TabLayout; updated by onTabSelected.
     */
    int tabPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        // Restores the streaming-type setting into the shared service before any section or player
        // code reads it.
        mAppService.isStreamingMusic = PreferencesUtility.getInstance(this).getRecentStreamingType();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer menu is inflated after the listener is set; onNavigationItemSelected handles
        // its items.
        navigationView.inflateMenu(R.menu.activity_home_drawer);

        preferencesUtility = PreferencesUtility.getInstance(this);
        // Launch counter: the stored value is copied to mAppService and the incremented value is
        // saved back. For example, a stored 3 exposes 3 to this launch and saves 4.
        int laughCount = preferencesUtility.getlaughCount();
        mAppService.laughtCount = laughCount;
        preferencesUtility.setLaughCount(laughCount+1);

        setActionBar();

        // Ads are initialised before the UI because the bottom-bar click handler asks mAppService
        // whether an interstitial is loaded.
        mAppService.inItAds(this);
        loadUI();
        inItLoadingIndicatorView();
        // Only the background images and UI are prepared here; track and video data wait for the
        // connectivity receiver registered next.
        loadBackgroundAsync();

        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The rate dialog appears only while the pre-increment launch count is 3, 4 or 5 and the
        // rate setting is still false.
        if (laughCount >= 3 && laughCount<=5 && !preferencesUtility.get_rate_setting()) {
            BoboUtils.showRateDialog(this);
        }
        // Cleared here and set again in onDestroy, so the force-pause preference is true only
        // after this activity has been destroyed.
        preferencesUtility.setForcePause(false);
    }

    public void setActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.trending_video));
        }
    }

    /**
     * Creates the loading spinner in code and centres it in the root RelativeLayout, starting
     * fully transparent. Its size comes from a 25 dp value converted to pixels; at density 2.0
     * that is (int)(25 * 2.0 + 0.5) = 50. The layout square is twice the indicator's radius field.
     */
    public void inItLoadingIndicatorView() {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (25 * scale + 0.5f);
        loadingIndicator = new LoadingIndicatorView(this, pixels);
        loadingIndicator.setAlpha(0.0f);
        // Given a fixed id from resources so RelativeLayout rules can refer to the view.
        loadingIndicator.setId(R.id.inbox);
        RelativeLayout.LayoutParams loadingIndicatorLayoutParams = new RelativeLayout.LayoutParams((int) (loadingIndicator.radius * 2), (int) (loadingIndicator.radius * 2));
        loadingIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicator.setLayoutParams(loadingIndicatorLayoutParams);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout.addView(loadingIndicator);
    }

    /**
     * Returns true only when an active network exists and reports connected. A missing network or
     * any exception from the system service yields false.
     */
    public boolean isInternetCon() {
        boolean isInternetConnection = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            isInternetConnection = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
        }
        return isInternetConnection;
    }

    /**
     * Starts the spinner and fires the trending, top and video requests in parallel. The order
     * they finish is not fixed; each task updates only its own section. The two recommendation
     * requests are added only when a track title can be found.
     */
    public void loadHomeData() {
        loadingIndicator.startAnimating();
        getTrendingTrack();
        getTopTrack();
        loadPopularVideoMusic();
        // Recommendations follow the playing track, else the last streamed one; with none they stay hidden.
        String title = MusicPlayer.getTrackName();
        String artist = MusicPlayer.getArtistName();
        ArrayList<ItemCloud> recent = MusicPlayer.getItemsFromString(preferencesUtility.getRecentPlaylist());
        int position = preferencesUtility.getRecentPosition();
        // The bounds check covers an empty or missing recent playlist and a stored position of -1.
        // For example, position 2 with three saved items uses item 2; position 3 with three items
        // falls through.
        if (title == null && position >= 0 && position < recent.size()) {
            title = recent.get(position).getTitle();
            artist = recent.get(position).getAuthor();
        }
        if (title != null) {
            // The recommendation query uses the artist when known and the title otherwise; the
            // "you might like" query always uses the title.
            getRecommentTrack(artist != null ? artist : title);
            getYouMightLikeTrack(title);
        }
    }

    /**
     * Looks up every section view and attaches an adapter to each list. The recommendation and
     * "you might like" sections start hidden and are shown only by their tasks. Each RecyclerView
     * has nested scrolling and vertical scrolling turned off, so it does not scroll by itself and
     * the surrounding layout handles scrolling.
     */
    public void loadUI() {
        relativeLayoutYouMightLiked = (RelativeLayout) findViewById(R.id.relativeLayoutYouMightLike);
        relativeLayoutYouMightLiked.setVisibility(View.GONE);

        relativeLayoutRecommentTrack = (RelativeLayout) findViewById(R.id.relativeLayoutRecommentTrack);
        relativeLayoutRecommentTrack.setVisibility(View.GONE);

        relativeLayoutHotTrack = (RelativeLayout) findViewById(R.id.relativeLayoutHotTrack);

        relativeLayoutTopTrack = (RelativeLayout) findViewById(R.id.relativeLayoutTopTrack);

        relativeLayoutYoulikedTrack = (RelativeLayout) findViewById(R.id.relativeLayoutYouLikedTrack);

        recyclerViewTrendingTrack = (RecyclerView) findViewById(R.id.recyclerView_New_Track);
        recyclerViewTrendingTrack.setNestedScrollingEnabled(false);
        recyclerViewTrendingTrack.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        adapterForItemCloudTrendingTrack = new AdapterForItemCloud(this, itemsTrendingTrack);
        recyclerViewTrendingTrack.setAdapter(adapterForItemCloudTrendingTrack);

        txtMoreHotTrack = (TextView) findViewById(R.id.txtMoreHotTrack);
        txtMoreHotTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the global-category flag on the shared service before opening the online
                // MP3 screen, which can read it there.
                mAppService.isInGlobalCategory = true;
                gotoMp3Page();
            }
        });

        recyclerViewRecommentTrack = (RecyclerView) findViewById(R.id.recyclerView_Recomment_Track);
        recyclerViewRecommentTrack.setNestedScrollingEnabled(false);
        recyclerViewRecommentTrack.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        adapterForItemCloudRecommentTrack = new AdapterForItemCloud(this, itemsRecommentTrack);
        recyclerViewRecommentTrack.setAdapter(adapterForItemCloudRecommentTrack);

        recyclerViewYouMightLike = (RecyclerView) findViewById(R.id.recyclerView_YouMightLike);
        recyclerViewYouMightLike.setNestedScrollingEnabled(false);
        recyclerViewYouMightLike.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        adapterForItemCloudMightLikeTrack = new AdapterForItemCloud(this, itemsYouMightLikeTrack);
        recyclerViewYouMightLike.setAdapter(adapterForItemCloudMightLikeTrack);

        recyclerViewTopTrack = (RecyclerView) findViewById(R.id.recyclerView_Top_Track);
        recyclerViewTopTrack.setNestedScrollingEnabled(false);
        recyclerViewTopTrack.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        adapterForItemCloudTopTrack = new AdapterForItemCloud(this, itemsTopTrack);
        recyclerViewTopTrack.setAdapter(adapterForItemCloudTopTrack);

        txtMoreTopTrack = (TextView) findViewById(R.id.txtMoreTopTrack);
        txtMoreTopTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppService.isInGlobalCategory = true;
                gotoMp3Page();
            }
        });

        recyclerViewLiked = (RecyclerView) findViewById(R.id.recyclerView_Liked_Track);
        recyclerViewLiked.setNestedScrollingEnabled(false);
        recyclerViewLiked.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // The liked adapter starts on the service's current liked list. Code that later assigns a
        // new list to mAppService.itemcloudsYouHaveLiked must also pass it through updateListItem
        // for this list to change.
        adapterForItemCloudLikedTrack = new AdapterForItemCloud(this, mAppService.itemcloudsYouHaveLiked);
        recyclerViewLiked.setAdapter(adapterForItemCloudLikedTrack);


        // Only looked up here; the pager gets its adapter once the video playlist task returns at
        // least four items.
        viewPager = (ViewPager) findViewById(R.id.pager);

        loadBottomBar();

    }

    /**
     * Wires the mini player bar: tapping it opens the now-playing screen, the skip buttons move
     * through the queue, and the floating button toggles playback. It ends by starting the polling
     * loop that keeps the bar current.
     */
    private void loadBottomBar() {
        bottomNavigationItemView = (BottomNavigationItemView) findViewById(R.id.nav_bottom_bobo);
        bottombar = (LinearLayout) findViewById(R.id.bottom_bar);
        bottomNavigationItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each accepted tap raises the shared openCount. On every seventh tap (count 7,
                // 14, …) with an interstitial ready, the ad is shown instead and
                // isNeedToNavigation is set, so onResume opens now-playing once the ad is
                // dismissed.
                if (currentAudioId != MusicPlayer.getCurrentAudioId()) {
                    mAppService.openCount++;
                    if ((mAppService.openCount % 7 ==0) && mAppService.checkInterstitialAdLoaded()) {
                        mAppService.isNeedToNavigation = true;
                        mAppService.showAds();
                    }
                    else {
                        gotoNowPlaying();
                    }
                }
            }
        });

        txtSongTitle = (TextView) findViewById(R.id.txt_binding_playing_song_title_main);
        txtSongArtist = (TextView) findViewById(R.id.txt_binding_author_main);

        btnSkipPre = (MaterialIconView) findViewById(R.id.btn_skip_pre);
        btnSkipPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Player commands are delayed 200 ms after the tap; the next-button and play/pause
                // handlers use the same delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.previous(HomeActivity.this, true);
                    }
                }, 200);
            }
        });

        btnSkipNext = (MaterialIconView) findViewById(R.id.btn_skip_next);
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
        btnPausePlay = (FloatingActionButton) findViewById(R.id.btn_pause_play);
        btnPausePlay.setImageDrawable(playPauseDrawable);
        // The icon is set to the current state before the first poll runs; passing false here
        // matches what the polling loop does.
        if (MusicPlayer.isPlaying()){
            playPauseDrawable.transformToPause(false);
        }else{
            playPauseDrawable.transformToPlay(false);
        }

        btnPausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon morphs right away, with true, before the actual toggle 200 ms later.
                // The polling loop then sees the new player state and updates its cached flag to
                // match.
                if (MusicPlayer.isPlaying()){
                    playPauseDrawable.transformToPlay(true);
                }else{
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

        // Any pending run is removed before posting, so rebuilding the bar never leaves two
        // polling loops running on the button. The first run comes after 50 ms.
        if (mUpdateBottomAppbar != null) {
            btnPausePlay.removeCallbacks(mUpdateBottomAppbar);
        }
        btnPausePlay.postDelayed(mUpdateBottomAppbar, 50L);
    }

    /**
     * Opens NowPlayingActivity 200 ms later with a slide-up animation. Used by the bottom-bar tap
     * and by onResume after an ad.
     */
    private void gotoNowPlaying() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent iIntent = new Intent(HomeActivity.this, NowPlayingActivity.class);
                startActivity(iIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
            }
        }, 200);
    }

    /**
     * Builds the video pager and ties it to the tab strip in both directions: page swipes move the
     * tab indicator, and tab taps set the pager's current item. It is only called from
     * notification once at least four videos exist.
     */
    public void setupUI() {
        //view pager

        if (viewPager != null) {
            setupViewPager(viewPager);

            // The offscreen limit equals the page count, so all video pages (four or eight) stay
            // loaded while the user swipes.
            viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        }
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                viewPager.setCurrentItem(tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Creates one Fragment_Single_Video per page, each titled "-". Items 0–3 are always used,
     * which needs at least four entries. With nine or more entries, items 5–8 are added too, for
     * eight pages.
     */
    public void setupViewPager(ViewPager viewPager) {
        adapterForSearchFragment = new AdapterForSearchFragment(getSupportFragmentManager());
        adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(0)), "-");
        adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(1)), "-");
        adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(2)), "-");
        adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(3)), "-");
        if (itemTubes.size()>=9) {
            adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(5)), "-");
            adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(6)), "-");
            adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(7)), "-");
            adapterForSearchFragment.addFragment(Fragment_Single_Video.newInstance(itemTubes.get(8)), "-");
        }

        viewPager.setAdapter(adapterForSearchFragment);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * Builds a fresh YoutubeData request for a fixed playlist id, passing 15 as its second
     * argument, and runs SearchTask to fetch it off the UI thread.
     */
    public void loadPopularVideoMusic() {
        youtubeData = new YoutubeData();
        youtubeData.inItRequestPlaylist("PLFgquLnL59anfy66Thi2waVYeMxbfgHr1", 15);
        new SearchTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records that the activity is gone; onCreate clears the same preference on the next
        // launch.
        preferencesUtility.setForcePause(true);
    }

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
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver only listens while the
        // activity is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Collapses any open search UI so the screen comes back in its default state.
        if (searchView != null) {
            searchView.setIconified(true);
        }
        if (mmyActionMenuItem != null) {
            mmyActionMenuItem.collapseActionView();
        }
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restarts the polling loop that onStop cancelled. Removing first prevents a second copy
        // when onStop was never called.
        if (btnPausePlay != null && mUpdateBottomAppbar != null) {
            btnPausePlay.removeCallbacks(mUpdateBottomAppbar);
            btnPausePlay.postDelayed(mUpdateBottomAppbar, 100L);
        }

        // Handles a navigation request left pending by an ad shown from this screen. Both flags
        // are cleared before navigating, so each request is served once; the video flag decides
        // between PlayVideoActivity and the now-playing screen.
        if (mAppService.isNeedToNavigation){
            mAppService.isNeedToNavigation=false;
            if (mAppService.isNeedToNavigationPlayVideo) {
                mAppService.isNeedToNavigationPlayVideo=false;
                Intent iIntent = new Intent(HomeActivity.this, PlayVideoActivity.class);
                startActivity(iIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
            }else{
                gotoNowPlaying();
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the 100 ms polling loop while the activity is not visible; onResume posts it
        // again.
        if (mUpdateBottomAppbar != null && btnPausePlay != null) {
            btnPausePlay.removeCallbacks(mUpdateBottomAppbar);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu_search_none, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action opens a separate screen; the call still falls through to the
        // superclass, which also sees the item.
        if (item.getItemId() == R.id.action_search) {
            navigateToSearch(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so other screens can open search too; the no-animation flag removes the transition.
     */
    public static void navigateToSearch(Activity context) {
        Intent searchIntent = new Intent(context, SearchableActivity.class);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(searchIntent);
    }

    /**
     * Closes the drawer, then handles the chosen item; most targets open after a 250 ms delay.
     * Returning false means the item is not shown as the selected drawer entry.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();

        if (id == R.id.nav_library) {
            // On Marshmallow and later, the local library needs the storage read permission to be
            // granted at runtime; on older versions the install-time grant is enough and the page
            // opens directly.
            if (BoboUtils.isMarshmallow()) {
                checkPermissionAndThenLoad();
            } else {
                gotoOffLinePage();
            }
        } else if (id == R.id.nav_nhac_ngoai) {
            mAppService.isInGlobalCategory = true;
            gotoMp3Page();
        } else if (id == R.id.nav_video_nhac) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent iIntent = new Intent(HomeActivity.this, PopularVideoMusicActivity.class);
                    startActivity(iIntent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_y);
                }
            }, 250);
        } else if (id == R.id.nav_follow) {
            String url = "https://social.example/musicdeveloper/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (id == R.id.nav_rate_app) {
            // Tries the store app first. If no activity handles that link,
            // ActivityNotFoundException is caught and the store's web page is opened instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        return false;
    }

    /**
     * Called through Bobo after the permission prompt: a grant opens the library, a refusal shows
     * the denial message.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            gotoOffLinePage();
        }

        @Override
        public void permissionRefused() {
            Toast.makeText(HomeActivity.this, getString(R.string.action_deni), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Opens the library at once if storage read access is already granted; otherwise asks for it
     * and lets permissionReadstorageCallback continue.
     */
    private void checkPermissionAndThenLoad() {
        if (Bobo.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            gotoOffLinePage();
        } else {
            Bobo.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to Bobo, which is what lets permissionReadstorageCallback run
        // after the prompt.
        Bobo.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens MainActivity 250 ms later with a slide-up transition.
     */
    private void gotoOffLinePage() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent iIntent = new Intent(HomeActivity.this, MainActivity.class);
                startActivity(iIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_y);
            }
        }, 250);
    }

    /**
     * Opens OnlineMp3Activity 250 ms later with the default transition; callers set
     * isInGlobalCategory first.
     */
    private void gotoMp3Page() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent iIntent = new Intent(HomeActivity.this, OnlineMp3Activity.class);
                startActivity(iIntent);
            }
        }, 250);
    }


    /*  APPLICATION ASYNC TASK */
    private class SearchTask extends AsyncTask<Void, Void, ArrayList<ItemTube>> {
        /**
         * Any failure during the playlist fetch or conversion returns null, which onPostExecute
         * treats the same as an empty result.
         */
        @Override
        protected ArrayList<ItemTube> doInBackground(Void... params) {
            try {
                List<Video> results = youtubeData.getPlaylist();
                return youtubeData.getListItemFromResponePlaylist(results);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ItemTube> response) {
            // A null or empty result hides the pager. Otherwise the items are copied into a new
            // itemTubes list and notification decides whether enough exist to build pages.
            if (response != null && response.size() != 0) {
                itemTubes = new ArrayList<>();
                for (int i = 0; i < response.size(); i++) {
                    itemTubes.add(response.get(i));
                }
                notification();
            } else {
                viewPager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads the trending chart and turns each entry into an ItemCloud. Any exception (bad URL,
     * timeout, non-JSON body, missing "collection") makes the whole task return null, and the
     * section is hidden.
     */
    private class TrendingTrack extends AsyncTask<String, Void, ArrayList<ItemCloud>> {
        @Override
        protected ArrayList<ItemCloud> doInBackground(String... strings) {
            try {
                ArrayList<ItemCloud> res = new ArrayList<ItemCloud>();
                String uri = strings[0];
                // NFD splits accented letters into base letter plus combining mark, and the regex
                // drops every non-ASCII char. For example "Café" becomes "Cafe" before the URL is
                // built.
                String nfdNormalizedString = Normalizer.normalize(uri, Normalizer.Form.NFD);
                uri = nfdNormalizedString.replaceAll("[^\\p{ASCII}]", "");
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Fails after 5 s if no connection is made and after 10 s without data on a read;
                // the resulting exception is caught below and yields null.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined back with "\n" because readLine strips line endings.
                        sb.append(line).append("\n");
                    }
                    reader.close();

                    String json = sb.toString();
                    JSONObject obj = new JSONObject(json);
                    JSONArray arr = obj.getJSONArray("collection");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject e = arr.getJSONObject(i);
                        // Each chart entry holds the track under "track"; it is read as a string
                        // and parsed again into an object.
                        String stringTrack = e.optString("track");
                        JSONObject josnTrack = new JSONObject(stringTrack);
                        String title = josnTrack.optString("title");
                        // The stream URL is the track's "uri" plus "/stream" and the client id.
                        String streamUrl = josnTrack.optString("uri") + "/stream?client_id=" + mAppService.apiKey;
                        String imageUrl = josnTrack.optString("artwork_url");
                        String like_count = josnTrack.optString("likes_count");
                        String view_count = josnTrack.optString("playback_count");
                        String user = josnTrack.optString("user");
                        JSONObject jsonUser = new JSONObject(user);
                        String author = jsonUser.optString("username");

                        // org.json returns the text "null" for a JSON null, so a track without
                        // artwork falls back to the uploader's avatar.
                        if (imageUrl.equals("null")) {
                            imageUrl = jsonUser.optString("avatar_url");
                        }

                        // Empty fields become a single space, so ItemCloud never receives an empty
                        // title, author, image or count.
                        if (title.equals("")) {
                            title = " ";
                        }
                        if (author.equals("")) {
                            author = " ";
                        }
                        if (imageUrl.equals("")) {
                            imageUrl = " ";
                        }
                        if (view_count.equals("")) {
                            view_count = " ";
                        }
                        if (like_count.equals("")) {
                            like_count = " ";
                        }
                        // Titles containing any of the listed substrings are dropped; the check is
                        // case-sensitive.
                        if (!title.contains("xx") && !title.contains("sex") && !title.contains("nudity")) {
                            res.add(new ItemCloud(title, author, imageUrl, streamUrl, view_count, like_count));
                        }
                    }
                } finally {
                    // Runs on success and on parse errors alike, so the connection is always
                    // released before returning or throwing.
                    urlConnection.disconnect();
                }
                return res;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ItemCloud> response) {
            if (response != null) {
                // The result is copied into a new list and handed to the adapter, and the section
                // is made visible even when the chart came back empty.
                itemsTrendingTrack = new ArrayList<>();
                for (int i = 0; i < response.size(); i++) {
                    itemsTrendingTrack.add(response.get(i));
                }
                recyclerViewTrendingTrack.setVisibility(RecyclerView.VISIBLE);
                relativeLayoutHotTrack.setVisibility(RelativeLayout.VISIBLE);
                adapterForItemCloudTrendingTrack.updateListItem(itemsTrendingTrack);
                adapterForItemCloudTrendingTrack.notifyDataSetChanged();

                // The first trending list seeds the saved recent playlist when none exists, giving
                // loadHomeData and the player something to fall back on.
                if (preferencesUtility.getRecentPlaylist().equals("")) {
                    preferencesUtility.saveRecentPlaylist(MusicPlayer.createStringForSentPlaylist(itemsTrendingTrack));
                }
            } else {
                recyclerViewTrendingTrack.setVisibility(RecyclerView.GONE);
                relativeLayoutHotTrack.setVisibility(RelativeLayout.GONE);
            }
        }
    }

    /**
     * Same download and parsing as TrendingTrack but for the top chart. On completion it also
     * stops the spinner and refreshes the liked section.
     */
    private class TopTrack extends AsyncTask<String, Void, ArrayList<ItemCloud>> {
        @Override
        protected ArrayList<ItemCloud> doInBackground(String... strings) {
            try {
                ArrayList<ItemCloud> res = new ArrayList<ItemCloud>();
                String uri = strings[0];
                String nfdNormalizedString = Normalizer.normalize(uri, Normalizer.Form.NFD);
                uri = nfdNormalizedString.replaceAll("[^\\p{ASCII}]", "");
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();

                    String json = sb.toString();
                    JSONObject obj = new JSONObject(json);
                    JSONArray arr = obj.getJSONArray("collection");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject e = arr.getJSONObject(i);
                        String stringTrack = e.optString("track");
                        JSONObject josnTrack = new JSONObject(stringTrack);
                        String title = josnTrack.optString("title");
                        String streamUrl = josnTrack.optString("uri") + "/stream?client_id=" + mAppService.apiKey;
                        String imageUrl = josnTrack.optString("artwork_url");
                        String like_count = josnTrack.optString("likes_count");
                        String view_count = josnTrack.optString("playback_count");
                        String user = josnTrack.optString("user");
                        JSONObject jsonUser = new JSONObject(user);
                        String author = jsonUser.optString("username");

                        if (imageUrl.equals("null")) {
                            imageUrl = jsonUser.optString("avatar_url");
                        }

                        if (title.equals("")) {
                            title = " ";
                        }
                        if (author.equals("")) {
                            author = " ";
                        }
                        if (imageUrl.equals("")) {
                            imageUrl = " ";
                        }
                        if (view_count.equals("")) {
                            view_count = " ";
                        }
                        if (like_count.equals("")) {
                            like_count = " ";
                        }
                        if (!title.contains("xx") && !title.contains("sex") && !title.contains("nudity")) {
                            res.add(new ItemCloud(title, author, imageUrl, streamUrl, view_count, like_count));
                        }
                    }
                } finally {
                    urlConnection.disconnect();
                }
                return res;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ItemCloud> response) {
            // The spinner is stopped on success or failure; GetYouMightLikedTrack also stops it,
            // so whichever finishes first ends the animation.
            if (loadingIndicator != null) {
                loadingIndicator.stopAnimating();
            }
            if (response != null) {
                itemsTopTrack = new ArrayList<>();
                for (int i = 0; i < response.size(); i++) {
                    itemsTopTrack.add(response.get(i));
                }
                notificationChangeData();
            } else {
                recyclerViewTopTrack.setVisibility(RecyclerView.GONE);
                relativeLayoutTopTrack.setVisibility(RelativeLayout.GONE);
            }

            // The liked list is reloaded from storage and assigned to the service. The section is
            // shown only when the list is non-empty; when it is empty the section keeps its
            // current visibility.
            mAppService.itemcloudsYouHaveLiked = OriUtil.getLikeItem(HomeActivity.this);

            if (mAppService.itemcloudsYouHaveLiked.size() > 0) {
                relativeLayoutYoulikedTrack.setVisibility(RelativeLayout.VISIBLE);
                recyclerViewLiked.setVisibility(RecyclerView.VISIBLE);
                adapterForItemCloudLikedTrack.updateListItem(mAppService.itemcloudsYouHaveLiked);
                adapterForItemCloudLikedTrack.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs a text search and builds the recommendation list. Unlike the chart tasks, the response
     * is a top-level JSON array, the stream URL is "stream_url" plus the client id, and there is
     * no title filter.
     */
    private class getRecommentTrack extends AsyncTask<String, Void, ArrayList<ItemCloud>> {
        @Override
        protected ArrayList<ItemCloud> doInBackground(String... strings) {
            try {
                ArrayList<ItemCloud> res = new ArrayList<ItemCloud>();
                String uri = strings[0];
                String nfdNormalizedString = Normalizer.normalize(uri, Normalizer.Form.NFD);
                uri = nfdNormalizedString.replaceAll("[^\\p{ASCII}]", "");
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();

                    String json = sb.toString();

                    // A body that is not a JSON array throws here, and the task returns null,
                    // hiding the section.
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.getJSONObject(i);

                        String title = object.optString("title");
                        String streamUrl = object.optString("stream_url") + "?client_id=" + mAppService.apiKey;
                        String imageUrl = object.optString("artwork_url");
                        String like_count = object.optString("likes_count");
                        String view_count = object.optString("playback_count");
                        String user = object.optString("user");

                        JSONObject userObject = new JSONObject(user);

                        String author = userObject.optString("username");
                        if (imageUrl.equals("null")) {
                            imageUrl = userObject.optString("avatar_url");
                        }

                        if (title.equals("")) {
                            title = " ";
                        }
                        if (author.equals("")) {
                            author = " ";
                        }
                        if (imageUrl.equals("")) {
                            imageUrl = " ";
                        }
                        if (view_count.equals("")) {
                            view_count = " ";
                        }
                        if (like_count.equals("")) {
                            like_count = " ";
                        }
                        res.add(new ItemCloud(title, author, imageUrl, streamUrl, view_count, like_count));
                    }
                } finally {
                    urlConnection.disconnect();
                }
                return res;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ItemCloud> response) {
            // A successful result shows the section even if the search found nothing; only a
            // failure hides it.
            if (response != null) {
                itemsRecommentTrack = new ArrayList<>();
                for (int i = 0; i < response.size(); i++) {
                    itemsRecommentTrack.add(response.get(i));
                }
                recyclerViewRecommentTrack.setVisibility(RecyclerView.VISIBLE);
                relativeLayoutRecommentTrack.setVisibility(RelativeLayout.VISIBLE);
                adapterForItemCloudRecommentTrack.updateListItem(itemsRecommentTrack);
                adapterForItemCloudRecommentTrack.notifyDataSetChanged();

            } else {
                recyclerViewRecommentTrack.setVisibility(RecyclerView.GONE);
                relativeLayoutRecommentTrack.setVisibility(RelativeLayout.GONE);
            }
        }
    }

    /**
     * Same search and parsing as getRecommentTrack; it fills the "you might like" section and
     * stops the spinner.
     */
    private class GetYouMightLikedTrack extends AsyncTask<String, Void, ArrayList<ItemCloud>> {
        @Override
        protected ArrayList<ItemCloud> doInBackground(String... strings) {
            try {
                ArrayList<ItemCloud> res = new ArrayList<ItemCloud>();
                String uri = strings[0];
                String nfdNormalizedString = Normalizer.normalize(uri, Normalizer.Form.NFD);
                uri = nfdNormalizedString.replaceAll("[^\\p{ASCII}]", "");
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();

                    String json = sb.toString();

                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.getJSONObject(i);

                        String title = object.optString("title");
                        String streamUrl = object.optString("stream_url") + "?client_id=" + mAppService.apiKey;
                        String imageUrl = object.optString("artwork_url");
                        String like_count = object.optString("likes_count");
                        String view_count = object.optString("playback_count");
                        String user = object.optString("user");

                        JSONObject userObject = new JSONObject(user);

                        String author = userObject.optString("username");
                        if (imageUrl.equals("null")) {
                            imageUrl = userObject.optString("avatar_url");
                        }

                        if (title.equals("")) {
                            title = " ";
                        }
                        if (author.equals("")) {
                            author = " ";
                        }
                        if (imageUrl.equals("")) {
                            imageUrl = " ";
                        }
                        if (view_count.equals("")) {
                            view_count = " ";
                        }
                        if (like_count.equals("")) {
                            like_count = " ";
                        }
                        res.add(new ItemCloud(title, author, imageUrl, streamUrl, view_count, like_count));
                    }
                } finally {
                    urlConnection.disconnect();
                }
                return res;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ItemCloud> response) {
            // Called without a null check, unlike TopTrack; loadingIndicator is created in
            // onCreate before any data task can start.
            loadingIndicator.stopAnimating();
            if (response != null) {
                itemsYouMightLikeTrack = new ArrayList<>();
                for (int i = 0; i < response.size(); i++) {
                    itemsYouMightLikeTrack.add(response.get(i));
                }
                recyclerViewYouMightLike.setVisibility(RecyclerView.VISIBLE);
                relativeLayoutYouMightLiked.setVisibility(RelativeLayout.VISIBLE);
                adapterForItemCloudMightLikeTrack.updateListItem(itemsYouMightLikeTrack);
                adapterForItemCloudMightLikeTrack.notifyDataSetChanged();

            } else {
                recyclerViewYouMightLike.setVisibility(RecyclerView.GONE);
                relativeLayoutYouMightLiked.setVisibility(RelativeLayout.GONE);
            }
        }
    }

    /**
     * Requests the trending chart across all genres, ten entries starting at offset 0.
     */
    private void getTrendingTrack() {
        String requestUrl = mAppService.trackApiV2Url + "charts?kind=trending&genre=soundcloud%3Agenres%3Aall-music&client_id=" + mAppService.apiKey + "&limit=10&offset=0";
        new TrendingTrack().execute(requestUrl);
    }

    /**
     * Same request as getTrendingTrack but for the top chart.
     */
    private void getTopTrack() {
        String requestUrl = mAppService.trackApiV2Url + "charts?kind=top&genre=soundcloud%3Agenres%3Aall-music&client_id=" + mAppService.apiKey + "&limit=10&offset=0";
        new TopTrack().execute(requestUrl);
    }

    /**
     * Only spaces are encoded, as %20; the task later strips non-ASCII. For example "Café Mix"
     * becomes "Café%20Mix" here and "Cafe%20Mix" in the task.
     */
    private void getRecommentTrack(String q) {
        String _currentKey = q.replace(" ", "%20");
        String requestUrl = mAppService.trackApiV1Url + "tracks.json?q=" + _currentKey + "&limit=15" + "&offset=" + String.valueOf(0) + "&client_id=" + mAppService.apiKey;
        // The spinner is started again for this request even though loadHomeData has already
        // started it.
        loadingIndicator.startAnimating();
        new getRecommentTrack().execute(requestUrl);
    }

    /**
     * Builds the same fifteen-result search URL as getRecommentTrack, but does not touch the
     * spinner.
     */
    private void getYouMightLikeTrack(String q) {
        String _currentKey = q.replace(" ", "%20");
        String requestUrl = mAppService.trackApiV1Url + "tracks.json?q=" + _currentKey + "&limit=15" + "&offset=" + String.valueOf(0) + "&client_id=" + mAppService.apiKey;
        new GetYouMightLikedTrack().execute(requestUrl);
    }

    /**
     * Shows the top-chart section and hands the adapter the list that TopTrack just built.
     */
    private void notificationChangeData() {
        recyclerViewTopTrack.setVisibility(RecyclerView.VISIBLE);
        relativeLayoutTopTrack.setVisibility(RelativeLayout.VISIBLE);
        adapterForItemCloudTopTrack.updateListItem(itemsTopTrack);
        adapterForItemCloudTopTrack.notifyDataSetChanged();
    }

    /**
     * Shows the pager and shares the video list with the service. The pager is built only with
     * four or more videos, because setupViewPager reads indices 0–3.
     */
    private void notification() {
        viewPager.setVisibility(View.VISIBLE);
        mAppService.listPlayingVideo = itemTubes;
        if (itemTubes.size() >= 4) {
            setupUI();
        }
    }

    /**
     * Loads two default images through the shared ImageLoader with in-memory caching. The first is
     * blurred into mAppService.defaultDrawable; the second is stored as mAppService.defaultBitmap.
     * Load failures are ignored, leaving the previous values in place.
     */
    private void loadBackgroundAsync() {
        ImageLoader.getInstance().loadImage(OriUtil.DEFAULT_IMG,
                new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.img).build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        doAlbumArtStuff(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }
                });
        ImageLoader.getInstance().loadImage(OriUtil.DEFAULT_CD_DRAWER,
                new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.img).build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mAppService.defaultBitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }
                });
    }

    /**
     * Runs the blur on a background thread, since blurring a full bitmap on the UI thread could
     * stall it.
     */
    public void doAlbumArtStuff(Bitmap loadedImage) {
        BlurredBackground blurredNowPlaying = new BlurredBackground();
        blurredNowPlaying.execute(loadedImage);
    }

    private class BlurredBackground extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable result = null;
            try {
                // Blurs the first bitmap with 6 as the strength argument; an exception is logged
                // and leaves the result null.
                result = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], HomeActivity.this, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A failed blur keeps the previous defaultDrawable instead of replacing it with null.
            if (result != null) {
                mAppService.defaultDrawable = result;
            }
        }
    }

}
