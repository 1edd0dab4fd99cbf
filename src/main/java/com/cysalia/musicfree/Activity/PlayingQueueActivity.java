/*
 * Shows the player's current queue as a list the user can reorder by dragging, with the playing
 * item highlighted. onCreate connects the sort adapter to an ItemTouchHelper, so drags the adapter
 * starts through onStartDrag move rows. It then starts an AsyncTask that reads the queue off the
 * main thread. When the load finishes, the adapter gets the list, the view scrolls to the queue
 * position half a second later, and a 50 ms polling runnable starts. On each tick the runnable
 * compares the player's audio id, queue position and playing flag with the values it saw last, and
 * asks the adapter to redraw the selected row when any of them differ.
 */
package com.cysalia.musicfree.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysalia.musicfree.CustomUI.AddPlaylistDialog;
import com.cysalia.musicfree.Dataloaders.QueueLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_Song_Sort;
import com.cysalia.musicfree.helpers.OnStartDragListener;
import com.cysalia.musicfree.helpers.SimpleItemTouchHelperCallback;
import com.cysalia.musicfree.permissions.Bobo;
import com.cysalia.musicfree.utils.BoboUtils;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayingQueueActivity extends BaseActivity implements OnStartDragListener{

    ImageView mBackGround;
    Adapter_Song_Sort mAdapter;
    RecyclerView recyclerView;

    List<M_Song> songs = new ArrayList<>();
    /**
     * Index of the highlighted row. It is seeded from the player in onCreate, then moved by the
     * runnable through findPlayingPosition.
     */
    private int currentSelectedPosition;

    /**
     * Last playing state the runnable saw, so it redraws the selected row only when playback
     * starts or stops.
     */
    boolean isMusicPlaying = false;

    MaterialIconView btnGoBack, btnSearch, btnAddToPlaylist;
    /**
     * Created in onCreate before any row exists, so it is ready when the adapter calls
     * onStartDrag.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playing_queue);
        loadAds();
        setUpAppBar();


        // The activity is passed both as context and as the OnStartDragListener, so the adapter's
        // drag handles call back into onStartDrag.
        mAdapter = new Adapter_Song_Sort(this, this);
        recyclerView = (RecyclerView) findViewById(R.id.playing_queue_recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // Gives the runnable's first position comparison a baseline taken from the player.
        currentSelectedPosition = MusicPlayer.getQueuePosition();


        // doInBackground ignores the string argument.
        new loadPlayingQueue().execute("");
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

    private void setUpAppBar(){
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
                Intent startSearch = new Intent(PlayingQueueActivity.this, SearchLibraryActivity.class);
                startSearch.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(startSearch);
            }
        });
        btnAddToPlaylist = (MaterialIconView)findViewById(R.id.btnAddToPlaylist);
        btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Marshmallow and later the dialog opens only when Bobo.checkPermission returns
                // true for storage read. Earlier versions open it directly with the songs
                // currently held.
                if(songs!=null) {
                    if (BoboUtils.isMarshmallow()) {
                        if (Bobo.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AddPlaylistDialog.newInstance(songs).show(getSupportFragmentManager(), "ADD_PLAYLIST");
                        }
                    } else
                        AddPlaylistDialog.newInstance(songs).show(getSupportFragmentManager(), "ADD_PLAYLIST");
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        if(recyclerView!=null) {
            // Restarts polling when the screen comes back, because onStop removed the pending
            // callback.
            recyclerView.postDelayed(mUpdateProgress, 50);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mUpdateProgress != null) {
            // Removing the callback breaks the self-reposting chain while the activity is stopped.
            recyclerView.removeCallbacks(mUpdateProgress);
        }
    }
    private class loadPlayingQueue extends AsyncTask <String, Void,List<M_Song>>{

        @Override
        protected List<M_Song> doInBackground(String... params) {
            // Runs on a worker thread. The result goes to onPostExecute, so songs and the adapter
            // are only changed on the main thread.
            return QueueLoader.getQueueSongs(PlayingQueueActivity.this);
        }

        @Override
        protected void onPostExecute(List<M_Song> result) {
            loadEveryThing(result);
            mAdapter.notifyDataSetChanged();
            // Scrolls only when the queue position is a valid index into the loaded list. With 10
            // songs, position 3 scrolls, while -1 or 10 does not. The delayed runnable reads the
            // position again when it fires.
            if(songs.size()!=0 && MusicPlayer.getQueuePosition()>=0 && MusicPlayer.getQueuePosition() < songs.size()){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(MusicPlayer.getQueuePosition());
                    }
                }, 500);
            }
            if(recyclerView!=null) {
                // onResume may already have started a chain, so removing it first keeps only one
                // 50 ms loop running after each load.
                if (mUpdateProgress != null) {
                    recyclerView.removeCallbacks(mUpdateProgress);
                }
                recyclerView.postDelayed(mUpdateProgress, 50);
            }
        }
    }
    private void loadEveryThing(List<M_Song> loaded){
        // Runs on the main thread in onPostExecute, just before the list is told, and replaces the
        // songs list with the one the loader read in the background.
        songs = loaded;
        mAdapter.updateSongsList(songs);
    }
    // Polls the player every 50 ms to keep the highlighted queue item in sync
    public Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // A change in either the audio id or the queue position counts, so the same song
            // queued at another index still moves the highlight.
            if(mAppService.currentAudioIdPlayingQueue!= MusicPlayer.getCurrentAudioId()
                    || MusicPlayer.getQueuePosition() != currentSelectedPosition) {
                mAppService.currentAudioIdPlayingQueue = MusicPlayer.getCurrentAudioId();
                currentSelectedPosition =  findPlayingPosition(mAppService.currentAudioIdPlayingQueue);
                mAdapter.notifySelectedItemChange(currentSelectedPosition);
                // Scrolling to the playing row happens only in shuffle mode 1. It is skipped when
                // mAppService.isUserTouch is set, and the flag is then cleared, so only one change
                // is skipped.
                if(MusicPlayer.getShuffleMode()== 1){
                    if (recyclerView != null && !mAppService.isUserTouch) {
                        recyclerView.smoothScrollToPosition(MusicPlayer.getQueuePosition());
                    }
                    mAppService.isUserTouch = false;
                }
            }
            // A play or pause with no track change still redraws the selected row.
            if(isMusicPlaying!= MusicPlayer.isPlaying()){
                isMusicPlaying = MusicPlayer.isPlaying();
                mAdapter.notifySelectedItemChange(currentSelectedPosition);
            }
            // The runnable reposts itself, so it keeps running until removeCallbacks is called in
            // onStop or onPostExecute.
            recyclerView.postDelayed(mUpdateProgress, 50);

        }
    };
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
    /**
     * Finds the row for currentId in the adapter's current list, which also replaces songs. With
     * one match it returns that index. With several, it returns the match at the player's queue
     * position if one exists, otherwise the last match. With none, it keeps
     * currentSelectedPosition. For example, if id 7 sits at indexes 2 and 5 and the queue position
     * is 2, it returns 2; if the queue position is 4, it returns 5.
     */
    private int findPlayingPosition(long currentId){
        int position = currentSelectedPosition;
        int count = 0;
        if(mAdapter!=null && mAdapter.getSongsList()!=null)
            songs = mAdapter.getSongsList();
        if(songs!=null) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getId() == currentId) {
                    position = i;
                    count++;
                }

            }
        }
        // The same song may appear several times; prefer the entry at the queue position
        if(count>1){
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getId() == currentId && i==MusicPlayer.getQueuePosition()) {
                    position = i;
                }

            }
        }

        return position;
    }
}
