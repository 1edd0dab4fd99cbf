/*
 * Shows the songs of one playlist, chosen through fields read from mAppService, and can
 * shuffle-play them. onCreate takes the playlist id and enables drag reordering only for ordinary
 * playlists or when auto playlists are switched off. It then starts an AsyncTask whose background
 * step fills songList from the loader that matches flap_Playlist_Type. onPostExecute passes
 * songList to the adapter on the UI thread. The floating button plays the adapter's ids with
 * shuffle turned on and then opens the now-playing screen.
 */
package com.cysalia.musicfree.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.LastAddedLoader;
import com.cysalia.musicfree.Dataloaders.PlaylistSongLoader;
import com.cysalia.musicfree.Dataloaders.SongLoader;
import com.cysalia.musicfree.Dataloaders.TopTracksLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_Song_Sort;
import com.cysalia.musicfree.helpers.OnStartDragListener;
import com.cysalia.musicfree.helpers.SimpleItemTouchHelperCallback;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlaylistDetailActivity extends BaseActivity implements OnStartDragListener{


    private RecyclerView recyclerView;

    /**
     * Read in onCreate before the load starts. It is used only when the playlist type is
     * FLAP_OTHER_TYPE or auto playlists are off.
     */
    private long playlistId;

    Adapter_Song_Sort mAdapter;

    /**
     * Assigned on the background thread and read in onPostExecute. AsyncTask runs onPostExecute
     * after doInBackground returns, so the loaded list is the one passed to the adapter.
     */
    ArrayList<M_Song> songList = new ArrayList<>();

    MaterialIconView btnGoBack, btnSearch;
    TextView txtPlaylistName;
    FloatingActionButton fab;

    /**
     * Stays null when reordering is not enabled. onStartDrag checks the same condition before
     * using it.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist_detail);
        loadAds();
        mAdapter = new Adapter_Song_Sort(this, this);
        recyclerView = (RecyclerView) findViewById(R.id.playlist_detail_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);


        //Get playlist ID
        playlistId = mAppService.playlistDetailId;

        // Reordering applies only to a real playlist. Auto lists such as last added or top tracks
        // get no drag helper while auto playlists are shown.
        if(mAppService.flap_Playlist_Type==OriUtil.FLAP_OTHER_TYPE || !PreferencesUtility.getInstance(this).showAutoPlaylist()) {
            // Enable drag to reorder
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }

        setupAppBar();
        // doInBackground ignores the string argument.
        new loadPlaylistDetail().execute("");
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


    private void setupAppBar(){
        txtPlaylistName = (TextView)findViewById(R.id.txtPlaylistName);
        // The title comes from mAppService rather than from the loaded songs, so it shows before
        // the load finishes.
        txtPlaylistName.setText(mAppService.playlistName);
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
                Intent startSearch = new Intent(PlaylistDetailActivity.this, SearchLibraryActivity.class);
                startSearch.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(startSearch);
            }
        });
        fab = (FloatingActionButton)findViewById(R.id.fab);
        MaterialDrawableBuilder icon = MaterialDrawableBuilder.with(this)
                .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setSizeDp(40);
        fab.setImageDrawable(icon.build());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts 300 ms after the tap. It plays the adapter's ids from index 0,
                // then turns shuffle on before opening the now-playing screen.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playAll(PlaylistDetailActivity.this, mAdapter.getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                        // cycleShuffle is called only from mode 0. A player already in a shuffle
                        // mode is left as it is instead of being cycled past it.
                        if (MusicPlayer.getShuffleMode() == 0) MusicPlayer.cycleShuffle();
                        gotoNowPlaying();
                    }
                }, 300);
            }
        });
    }
    private void gotoNowPlaying(){
        Intent nowPlayingIntent = new Intent(PlaylistDetailActivity.this, NowPlayingActivity.class);
        startActivity(nowPlayingIntent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }

    private class loadPlaylistDetail extends AsyncTask <String, Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // The returned string is not used by onPostExecute, which reads songList instead.
            loadEveryThing();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter gets the new list here, on the UI thread, together with the redraw.
            mAdapter.updateSongsList(songList);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Runs on the background thread. With auto playlists shown, the loader depends on
     * flap_Playlist_Type: 0 loads last added, 1 recently played, 2 top tracks, and 3 loads
     * playlistId. Any other type leaves songList unchanged, which is empty on first load.
     */
    private void loadEveryThing(){
        if(PreferencesUtility.getInstance(this).showAutoPlaylist()) {
            // The instance is not kept. The recent and top cases below call the static
            // TopTracksLoader.getCursor, and the query type is recent songs for FLAP_RECENT_PLAYED
            // and top tracks for every other type.
            new TopTracksLoader(this, mAppService.flap_Playlist_Type == OriUtil.FLAP_RECENT_PLAYED ? TopTracksLoader.QueryType.RecentSongs : TopTracksLoader.QueryType.TopTracks);
            switch (mAppService.flap_Playlist_Type) {
                case OriUtil.FLAP_LASTED:
                    songList = LastAddedLoader.getLastAddedSongs(this);
                    break;
                case OriUtil.FLAP_RECENT_PLAYED:
                    songList = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                    break;
                case OriUtil.FLAP_MY_TOPTRACK:
                    songList = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                    break;

                case OriUtil.FLAP_OTHER_TYPE:
                    songList = PlaylistSongLoader.getSongsInPlaylist( this, playlistId);
                    break;
            }
        }
        else {
            // With auto playlists off, every type loads the playlist by playlistId.
            songList = PlaylistSongLoader.getSongsInPlaylist( this, playlistId);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Repeats the condition from onCreate, so startDrag is called only when the drag helper
        // was created.
        if(mAppService.flap_Playlist_Type==OriUtil.FLAP_OTHER_TYPE || !PreferencesUtility.getInstance(this).showAutoPlaylist())
            mItemTouchHelper.startDrag(viewHolder);
    }
}
