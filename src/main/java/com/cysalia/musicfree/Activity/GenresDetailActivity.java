/*
 * Shows the songs of one genre in a list, with app-bar buttons to go back, open library search and
 * shuffle-play everything. The genre id and title are read from fields on the shared mAppService,
 * which must already be set when the screen opens. onCreate starts a background task that fetches
 * the songs and builds the adapter; the adapter is attached to the list back on the UI thread.
 * Both the shuffle button and a pending-navigation flag on mAppService lead to the now-playing
 * screen.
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

import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.GenresSongLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MSong;
import com.cysalia.musicfree.utils.BoboUtils;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class GenresDetailActivity extends BaseActivity {

    //appbar
    TextView txtPlaylistName;
    MaterialIconView btnGoBack,btnSearch;
    FloatingActionButton fab;
    //data
    Adapter_MSong mAdapter;
    /**
     * Copied from mAppService.genresDetailId in onCreate; the background load reads this field
     * rather than the service.
     */
    long genresId;

    RecyclerView recyclerView;

    /**
     * Replaced as a whole by the loader's result in loadEveryThing, so this starting empty list is
     * only used until the load runs.
     */
    ArrayList<M_Song> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres_detail);
        recyclerView = (RecyclerView)findViewById(R.id.genres_detail_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Must be assigned before the task is executed, because doInBackground reads genresId
        // through loadEveryThing.
        genresId = mAppService.genresDetailId;
        // The string argument is ignored by doInBackground.
        new loadGenresDetail().execute("");
        setupAppBar();
    }

    private void setupAppBar(){
        txtPlaylistName = (TextView)findViewById(R.id.txtPlaylistName);
        txtPlaylistName.setText(mAppService.genresName);
        btnGoBack = (MaterialIconView)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the closing screen slides down while the one beneath
                // stays put.
                overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);
            }
        });
        btnSearch = (MaterialIconView)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoSearch = new Intent(GenresDetailActivity.this,SearchLibraryActivity.class);
                gotoSearch.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(gotoSearch);
            }
        });

        fab = (FloatingActionButton)findViewById(R.id.fab);
        MaterialDrawableBuilder iconBuilder = MaterialDrawableBuilder.with(this)
                .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                .setColor(ContextCompat.getColor(this, R.color.white)).setSizeDp(40);
        fab.setImageDrawable(iconBuilder.build());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created inside a click callback on the main thread, so the posted
                // runnable also runs on the main thread, 300 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Queues every song in the adapter starting at position 0; shuffle is
                        // turned on only after the queue is set. Before the load has built the
                        // adapter there is nothing to play.
                        if (mAdapter == null) return;
                        MusicPlayer.playAll(GenresDetailActivity.this, mAdapter.getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                        // A nonzero shuffle mode is left as it is rather than cycled to another
                        // value.
                        if (MusicPlayer.getShuffleMode() == 0) MusicPlayer.cycleShuffle();
                        gotoNowPlaying();
                    }
                },300);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-shot flag on the shared service: it is cleared before navigating so that coming back
        // to this screen does not open now-playing again.
        if (mAppService.isNeedToNavigation){
            mAppService.isNeedToNavigation = false;
            gotoNowPlaying();
        }
    }

    private void gotoNowPlaying(){
        Intent gotoNowPlaying = new Intent(GenresDetailActivity.this, NowPlayingActivity.class);
        startActivity(gotoNowPlaying);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }

    /**
     * Runs on the AsyncTask's worker thread; both fields set here are read afterwards by
     * onPostExecute on the UI thread.
     */
    private void loadEveryThing(){
        songs = GenresSongLoader.getSongsForGenres(this,genresId);
        mAdapter = new Adapter_MSong(this,songs);
    }

    /**
     * The returned "Executed" string is not used by onPostExecute.
     */
    private class loadGenresDetail extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {
            loadEveryThing();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // Until this runs the list has no adapter and shows nothing.
            recyclerView.setAdapter(mAdapter);
        }
    }
}
