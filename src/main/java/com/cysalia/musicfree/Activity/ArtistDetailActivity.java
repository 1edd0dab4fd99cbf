/*
 * Shows the songs of one artist, using the artist id and name that were stored in the shared
 * AppService instance before this activity was opened. onCreate sets up the toolbar and the
 * shuffle button and then starts loadArtistDetail. That task builds the song list and adapter on a
 * worker thread, and onPostExecute attaches the adapter on the UI thread. The list gets a
 * placeholder entry at index 0 ahead of the real songs. The shuffle button waits 300 ms, sends the
 * adapter's song ids to MusicPlayer.playAll, turns shuffle on if it is off, and opens the
 * now-playing screen.
 */
package com.cysalia.musicfree.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.ArtistSongLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_Artist_Detail;
import com.cysalia.musicfree.utils.BoboUtils;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class ArtistDetailActivity extends BaseActivity {


    private long artistID;
    /**
     * Built by loadEveryThing on the background thread and null until then. The fab runnable
     * checks for null before using it.
     */
    private Adapter_Artist_Detail mAdapter;


    /**
     * The loaded songs with the placeholder entry inserted first, so the real songs start at index
     * 1.
     */
    ArrayList<M_Song> songList;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the loader task starts, because loadEveryThing uses this id on the worker
        // thread.
        artistID = mAppService.artistDetailId;
        setContentView(R.layout.activity_artist_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(mAppService.artistName);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        setFloatActionImg(fab);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mAdapter is assigned by loadArtistDetail on a worker thread, and its
                        // list starts with the placeholder row. Until then there is nothing to play.
                        if (mAdapter == null) return;
                        MusicPlayer.playAll(ArtistDetailActivity.this, mAdapter.getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                        // cycleShuffle is only called when the mode is 0, so an active shuffle
                        // mode is left unchanged.
                        if (MusicPlayer.getShuffleMode() == 0) MusicPlayer.cycleShuffle();
                        gotoNowPlaying();

                    }
                }, 300);
            }
        });



        recyclerView = (RecyclerView) findViewById(R.id.artist_detail_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // The string argument is ignored by doInBackground. Its return value "Executed" is also
        // never used in onPostExecute.
        new loadArtistDetail().execute("");



    }

    private void setFloatActionImg(FloatingActionButton fab) {
        MaterialDrawableBuilder builder = MaterialDrawableBuilder.with(this)
                .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setSizeDp(40);
        fab.setImageDrawable(builder.build());
    }


    /****************************************************************************************************************************
     ******************  Actionbar and options menu
     *****************************************************************************************************************************/
    @Override
    public boolean onSupportNavigateUp() {
        // This method is called when the up button is pressed. Just pop the
        // back stack.
        onBackPressed();
        // Uses the same exit transition that BaseActivity.onBackPressed applies, so the screen
        // slides down.
        overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu_dj, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_search) {
            navigateToSearch(this);

        }
        // Search also falls through to the superclass, which handles the up/home item.
        return super.onOptionsItemSelected(item);
    }

    public static void navigateToSearch(Activity context) {
        Intent i = new Intent(context, SearchLibraryActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(i);
    }



    /****************************************************************************************************************************
     ******************  Async Task LoadArtistDetail
     *****************************************************************************************************************************/

    private class loadArtistDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            loadEveryThing();

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread, so the RecyclerView is only touched here and
            // never from doInBackground.
            recyclerView.setAdapter(mAdapter);
        }
    }

    private void loadEveryThing() {
        // Runs on the AsyncTask worker thread and receives this activity as the context.
        songList = ArtistSongLoader.getSongsForArtist(this, artistID);

        // add a dummy item
        songList.add(0, new M_Song(-1, -1, -1, "dummy", "dummy", "dummy", -1, -1));
        // The artist id is passed on to the adapter together with the list.
        mAdapter = new Adapter_Artist_Detail(this, songList, artistID);
    }






    /**
     * Reveal now playing activity
     */
    private void gotoNowPlaying() {

        Intent i = new Intent(ArtistDetailActivity.this, NowPlayingActivity.class);
        startActivity(i);
        // slide_up brings the now-playing screen in from below, while this screen stays in place
        // underneath.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);

    }

}
