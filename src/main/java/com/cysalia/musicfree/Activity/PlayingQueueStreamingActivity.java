/*
 * Shows the streaming playlist held by MusicPlayer and keeps the playing row highlighted. setupUI
 * builds the list and calls loadData. loadData copies the player's streaming playlist into the
 * adapter and starts a 50 ms polling runnable, which onResume restarts and onStop removes. On each
 * tick the runnable compares the queue position and playing flag with the last values it saw. When
 * either changes it asks the adapter to redraw the selected row, and in shuffle mode 1 it may also
 * scroll to that row.
 */
package com.cysalia.musicfree.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysalia.musicfree.CustomUI.LinearLayoutManagerWithSmoothScroller;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.OnlineViewModel.AdapterForItemCloudSort;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.R;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayingQueueStreamingActivity extends BaseActivity {
    MaterialIconView btnGoBack, btnSearch;

    RecyclerView recyclerView;
    AdapterForItemCloudSort adapterForItemCloud;
    /**
     * Starts empty so the adapter can be built, then loadData replaces it with the player's list.
     */
    ArrayList<ItemCloud> itemClouds = new ArrayList<>();
    boolean isMusicPlaying = false;

    /**
     * Defaults to 0. If the player is already at position 0, the first tick does not redraw until
     * the position or the playing state changes.
     */
    private int currentSelectedPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_queue_streaming);

        setupUI();
        loadAds();
    }
    public void loadAds(){
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode){
                mAdView.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    public void setupUI(){
        btnGoBack =(MaterialIconView)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);
            }
        });
        btnSearch =(MaterialIconView)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startSearch = new Intent(PlayingQueueStreamingActivity.this, SearchableActivity.class);
                startSearch.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(startSearch);
            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        adapterForItemCloud = new AdapterForItemCloudSort(this, itemClouds);
        recyclerView.setAdapter(adapterForItemCloud);
        // The list is read on the main thread, with no background task.
        loadData();
    }
    public void loadData(){
        itemClouds = MusicPlayer.getStreamingPlaylist();
        adapterForItemCloud.updateListItem(itemClouds);
        adapterForItemCloud.notifyDataSetChanged();

        if(recyclerView!=null) {
            // Clearing any pending callback before posting leaves only one polling chain from this
            // call.
            if (mUpdateProgress != null) {
                recyclerView.removeCallbacks(mUpdateProgress);
            }
            recyclerView.postDelayed(mUpdateProgress, 50);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(recyclerView!=null) {
            // Restarts polling after onStop removed the callback.
            recyclerView.postDelayed(mUpdateProgress, 50);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mUpdateProgress != null) {
            recyclerView.removeCallbacks(mUpdateProgress);
        }
    }
    // Polls the player every 50 ms to keep the highlighted queue item in sync
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // Only the queue position is compared here. Unlike the local queue screen, no audio id
            // is tracked.
            if(currentSelectedPosition!= MusicPlayer.getQueuePosition()){
                currentSelectedPosition = MusicPlayer.getQueuePosition();
                adapterForItemCloud.notifySelectedItemChange(currentSelectedPosition);
                // Auto-scroll happens only in shuffle mode 1. It is skipped once when
                // mAppService.isUserTouch is set, and the flag is then cleared.
                if(MusicPlayer.getShuffleMode()==1){
                    if(recyclerView!=null && !mAppService.isUserTouch){
                        recyclerView.smoothScrollToPosition(MusicPlayer.getQueuePosition());
                    }
                    mAppService.isUserTouch = false;
                }
                // Refreshes itemClouds from the adapter after a position change.
                if(adapterForItemCloud!=null && adapterForItemCloud.getSongsList()!=null)
                    itemClouds = adapterForItemCloud.getSongsList();
            }
            // A play or pause redraws the selected row even when the position is unchanged.
            if(isMusicPlaying!= MusicPlayer.isPlaying()){
                isMusicPlaying = MusicPlayer.isPlaying();
                adapterForItemCloud.notifySelectedItemChange(currentSelectedPosition);
            }
            // The runnable reposts itself every 50 ms until removeCallbacks stops it.
            recyclerView.postDelayed(mUpdateProgress, 50);

        }
    };
}
