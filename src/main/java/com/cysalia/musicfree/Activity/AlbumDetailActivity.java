/*
 * Shows one album's cover and song list, using the album id and name that another screen stored in
 * the shared AppService instance before opening this activity. onCreate sets up the toolbar, the
 * shuffle button, the cover image and then the list. albumID must be copied from mAppService
 * before setUpAlbumSongs runs, because that method loads the songs on the UI thread and creates
 * the adapter. The shuffle button waits 300 ms on the main thread. It then hands the adapter's
 * song ids to MusicPlayer.playAll, turns shuffle on if it is off, and opens the now-playing
 * screen.
 */
package com.cysalia.musicfree.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.AlbumSongLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MSong;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;

import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class AlbumDetailActivity extends BaseActivity {

    RecyclerView recyclerView;
    ImageView imageCover;
    /**
     * Copied from mAppService.albumDetailId in onCreate and read only by setUpAlbumSongs.
     */
    private long albumID;
    /**
     * Assigned by setUpAlbumSongs before onCreate returns, so it is already set by the time the
     * delayed fab runnable can run.
     */
    Adapter_MSong mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.album_detail_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        setActionBar();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.album_detail_fab);
        setFloatActionImg(fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Handler is created during a click on the UI thread, so the delayed runnable
                // also runs on the main thread, 300 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Queues every song of the album starting at index 0. Shuffle is turned
                        // on only after the queue has been replaced.
                        MusicPlayer.playAll(AlbumDetailActivity.this, mAdapter.getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                        // Shuffle mode is checked first so that an active shuffle mode is left as
                        // it is and cycleShuffle only runs when the mode is 0.
                        if (MusicPlayer.getShuffleMode() == 0) MusicPlayer.cycleShuffle();
                        OriUtil.gotoNowPlaying(AlbumDetailActivity.this);
                    }
                }, 300);
            }
        });

        imageCover = (ImageView) findViewById(R.id.imageAlbumDetailCover);
        // loadCover reads mAppService.albumDetailId itself, so it does not depend on albumID,
        // which is assigned further down.
        loadCover();

        recyclerView = (RecyclerView) findViewById(R.id.album_detail_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // This must come before setUpAlbumSongs. Otherwise the loader would receive the field's
        // default of 0.
        albumID = mAppService.albumDetailId;
        setUpAlbumSongs();

    }

    //**************************************************************************************
    // Set Up Action Bar:
    //**************************************************************************************
    public void setActionBar() {
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so this method
        // must be called after that point in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(mAppService.albumName);
    }

    private void setFloatActionImg(FloatingActionButton fab) {
        MaterialDrawableBuilder builder = MaterialDrawableBuilder.with(this)
                .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setSizeDp(40);
        fab.setImageDrawable(builder.build());
    }

    private void loadCover() {
        // If loading fails, ic_album_default is shown. resetViewBeforeLoading clears any earlier
        // image, and a 400 ms fade is applied when the bitmap arrives.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.ic_album_default)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // An empty anonymous listener, so every loading callback keeps
        // SimpleImageLoadingListener's no-op behaviour.
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
        };
        // The album art URI is turned into a string because displayImage takes a string URI.
        ImageLoader.getInstance().displayImage(String.valueOf(BoboUtils.getAlbumArtUri(mAppService.albumDetailId)), imageCover, displayImageOptions, listener);
    }


    //**************************************************************************************
    // Option Menu:
    //**************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu_dj, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Search starts the search screen. Every item, search included, is still passed on to the
        // superclass, which handles the home/up item.
        if (id == R.id.action_search) {
            navigateToSearch(this);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is static and takes any Activity, so it does not depend on this screen's state.
     * FLAG_ACTIVITY_NO_ANIMATION suppresses the system transition.
     */
    public static void navigateToSearch(Activity context) {
        Intent i = new Intent(context, SearchLibraryActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(i);
    }


    //**************************************************************************************
    // Load Data
    //**************************************************************************************
    private void setUpAlbumSongs() {
        // This runs synchronously on the UI thread during onCreate, so the list has its adapter
        // before the first layout.
        List<M_Song> songList = AlbumSongLoader.getSongsForAlbum(getApplicationContext(), albumID);
        mAdapter = new Adapter_MSong(this, songList);
        recyclerView.setAdapter(mAdapter);
    }




}
