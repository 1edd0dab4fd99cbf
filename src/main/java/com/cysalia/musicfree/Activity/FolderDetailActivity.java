/*
 * Shows the songs from one folder, using the folder path and name stored in the shared AppService
 * instance before this activity is opened. onCreate loads a banner ad, builds the custom app bar
 * with back, search and shuffle buttons, and starts loadFolderDetail. That task filters
 * mAppService.allSongs by folder path on a worker thread; onPostExecute then attaches the adapter
 * on the UI thread. The shuffle button waits 300 ms, hands the adapter's song ids to
 * MusicPlayer.playAll, turns shuffle on if it is off, and opens the now-playing screen. onResume
 * can also jump to now-playing when another part of the app sets the shared navigation flag.
 */
package com.cysalia.musicfree.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MSong;
import com.cysalia.musicfree.utils.BoboUtils;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class FolderDetailActivity extends BaseActivity {

    RecyclerView recyclerView;

    MaterialIconView btnGoBack, btnSearch;
    TextView txtPlaylistName;

    FloatingActionButton fab;
    Adapter_MSong mAdapter;
    /**
     * Starts as an empty list and is replaced by the filtered result in loadEveryThing.
     */
    ArrayList<M_Song> songs = new ArrayList<M_Song>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        loadAds();

        // This is the same singleton that the BaseActivity constructor already assigned.
        mAppService = AppService.getInstance();

        recyclerView = (RecyclerView) findViewById(R.id.folder_detail_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(FolderDetailActivity.this));

        setupAppBar();

        // The string argument is ignored. The task exists so that the filtering loop runs off the
        // UI thread.
        new loadFolderDetail().execute("");

    }

    public void loadAds() {
        // The listener is set before loadAd, so both the loaded and the failed outcome reach it.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        // Show the banner only once an ad has loaded; hide it on failure.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
        });

        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setupAppBar() {
        txtPlaylistName = (TextView) findViewById(R.id.txtPlaylistName);
        txtPlaylistName.setText(mAppService.folderName);

        btnGoBack = (MaterialIconView) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish is called first, and the slide-down transition is then applied to that
                // exit.
                FolderDetailActivity.this.finish();
                overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);

            }
        });

        btnSearch = (MaterialIconView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FolderDetailActivity.this, SearchLibraryActivity.class);
                // This opens the same search screen, with the same no-animation flag, as the
                // static navigateToSearch in the album and artist screens.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                FolderDetailActivity.this.startActivity(i);
            }
        });


        //**************************************************************************************************
        // FLOAT ACTION BUTTON
        //**************************************************************************************************
        fab = (FloatingActionButton) findViewById(R.id.fab);
        MaterialDrawableBuilder builder = MaterialDrawableBuilder.with(this)
                .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setSizeDp(40);
        fab.setImageDrawable(builder.build());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mAdapter is assigned by loadFolderDetail on a worker thread, and is null
                        // until then. Playback queues the filtered folder songs from index 0.
                        if (mAdapter == null) return;
                        MusicPlayer.playAll(FolderDetailActivity.this, mAdapter.getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                        // cycleShuffle is called only when the shuffle mode is 0, so an active
                        // mode is kept.
                        if (MusicPlayer.getShuffleMode() == 0) MusicPlayer.cycleShuffle();
                        gotoNowPlaying();
                    }
                }, 300);
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();

        // A one-shot flag. It is cleared before navigating, so coming back to this screen does not
        // open now-playing again.
        if (mAppService.isNeedToNavigation) {
            mAppService.isNeedToNavigation = false;
            gotoNowPlaying();
        }
    }




    /**
     * Reveal now playing activity
     */
    private void gotoNowPlaying() {
        Intent i = new Intent(FolderDetailActivity.this, NowPlayingActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }



    /**
     * Load Folder Detail
     */
    private class loadFolderDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            loadEveryThing();

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(mAdapter);
        }
    }

    private void loadEveryThing() {
        // Runs on the worker thread and reads the shared allSongs list and the folder path.
        songs = getSongsOfFolder(mAppService.allSongs, mAppService.folderPath);
        mAdapter = new Adapter_MSong(FolderDetailActivity.this, songs);
    }

    /**
     * Scans allSongs once, keeps the original order, and compares folder paths by exact string
     * equality, so subfolders are not included. For example, if the selected path is "/music/a", a
     * song in "/music/a" is kept and a song in "/music/a/b" is not. An empty allSongs list gives
     * an empty result.
     */
    private ArrayList<M_Song> getSongsOfFolder(ArrayList<M_Song> allSongs, String selectedPath) {
        ArrayList<M_Song> result = new ArrayList<M_Song>();

        for(int i = 0 ;i<allSongs.size(); i++){
            M_Song song = allSongs.get(i);
            if( song.getFolderPath().equals(selectedPath)) {
                result.add(song);
            }
        }

        return result;
    }


}
