/*
 * Shows a YouTube playlist as a scrolling list, loading it off the UI thread and swapping the
 * results into the list adapter. onCreate builds the toolbar, a centred loading indicator, the
 * RecyclerView and a banner ad, then loads a default playlist. Each genre entry in the options
 * menu retitles the toolbar and reloads with a different playlist id. loadPopularVideoMusic makes
 * a fresh YoutubeData per request, which SearchTask reads in the background and hands back on the
 * main thread, where the list is replaced and the adapter notified. onResume opens the video
 * player when the shared service flag asks for it.
 */
package com.cysalia.musicfree.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.model.Video;
import com.cysalia.musicfree.CustomProgressBar.LoadingIndicatorView;
import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.OnlineViewModel.AdapterForItemTubeSmall;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;

import java.util.ArrayList;
import java.util.List;

public class PopularVideoMusicActivity extends BaseActivity {
    RecyclerView recyclerView;
    AdapterForItemTubeSmall mAdapter;
    public LoadingIndicatorView loadingIndicator;
    /**
     * Starts empty and is given to the adapter at construction; onPostExecute replaces it with a
     * new list rather than filling it, so the adapter sees new results only through
     * updateListItem.
     */
    ArrayList<ItemTube> itemTubeList = new ArrayList<>();
    /**
     * Replaced on every load; SearchTask reads whichever instance this field holds when its
     * background work runs.
     */
    YoutubeData youtubeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_video_music);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBar();

        // Must run before loadPopularVideoMusic, which calls startAnimating on the indicator this
        // creates.
        inItLoadingIndicatorView();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        mAdapter = new AdapterForItemTubeSmall(this, itemTubeList);
        recyclerView.setAdapter(mAdapter);

        setSupportActionBar("Latest Music Videos");

        loadPopularVideoMusic("PLFgquLnL59alW3xmYiWRaoz0oM3H17Lth");

        // The overflow menu is inflated only after onCreate, so showing it is posted with a short
        // delay; it is done only while mAppService.laughtCount is at most 2.
        if (mAppService.laughtCount <= 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbar.showOverflowMenu();
                }
            }, 100);
        }

        loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before navigating, so coming back to this screen does not open the
        // player again.
        if (mAppService.isNeedToNavigation) {
            mAppService.isNeedToNavigation = false;
            Intent intent = new Intent(this, PlayVideoActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
        }
    }

    /**
     * The banner stays hidden until an ad actually loads; on failure it is set to GONE so it takes
     * no layout space.
     */
    public void loadAds() {
        final AdView mAdView = (AdView) findViewById(R.id.adView);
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
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * A new YoutubeData per call means each load builds its own playlist request from the given
     * id. The indicator started here is stopped only in onPostExecute.
     */
    public void loadPopularVideoMusic(String id) {
        youtubeData = new YoutubeData();
        youtubeData.inItRequestPlaylist(id,30L);

        loadingIndicator.startAnimating();
        new SearchTask().execute();
    }

    public void inItLoadingIndicatorView() {
        // Converts 25 dp to pixels, where adding 0.5 before the int cast rounds to the nearest
        // pixel; at density 2.0 this gives 25*2+0.5 = 50.5, so 50 px.
        final float scale = this.getResources().getDisplayMetrics().density;
        int pixels = (int) (25 * scale + 0.5f);

        loadingIndicator = new LoadingIndicatorView(this, pixels);
        // The indicator starts fully transparent.
        loadingIndicator.setAlpha(0.0f);
        loadingIndicator.setId(R.id.inbox);
        // Sized as a square whose side is twice the indicator's radius and centred in the parent
        // RelativeLayout.
        RelativeLayout.LayoutParams loadingIndicatorLayoutParams = new RelativeLayout.LayoutParams((int) (loadingIndicator.radius * 2), (int) (loadingIndicator.radius * 2));
        loadingIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicator.setLayoutParams(loadingIndicatorLayoutParams);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout.addView(loadingIndicator);
    }

    public void setActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Trending Music");
        }
    }

    public void setSupportActionBar(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu_trending_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Search opens SearchableActivity; every other handled item sets the toolbar title to the
        // item's own title, then reloads the list from that item's playlist id.
        if (id == R.id.action_search) {
            navigateToSearch();
        }
        else if (id == R.id.action_newest_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLFgquLnL59alW3xmYiWRaoz0oM3H17Lth");
        }
        else if (id == R.id.action_all_music) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI");
        }
        else if (id == R.id.action_latin_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLFgquLnL59al2f5lGs7r1PlrKgUYJTjPd");
        }
        else if (id == R.id.action_hiphop_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLFgquLnL59amBBTCULGWSotJu2CkioYkj");
        }
        else if (id == R.id.action_Pop_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLFgquLnL59altZg1f_Kr1kGUYE6j-NE0M");
        }
        else if (id == R.id.action_Pop_Rock_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLr8RdoI29cXIlkmTAQDgOuwBhDh3yJDBQ");
        }
        else if (id == R.id.action_Trap_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PL5ep_pPaQcTe05W_o7KIuS374Q8s7jMDo");
        }
        else if (id == R.id.action_Reggae_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLYAYp5OI4lRLf_oZapf5T5RUZeUcF9eRO");
        }
        else if (id == R.id.action_House_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLhInz4M-OzRUsuBj8wF6383E7zm2dJfqZ");
        }
        else if (id == R.id.action_RB_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLFRSDckdQc1th9sUu8hpV1pIbjjBgRmDw");
        }
        else if (id == R.id.action_electro_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLFPg_IUxqnZNnACUGsfn50DySIOVSkiKI");
        }
        else if (id == R.id.action_Alternative_Rock_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PL47oRh0-pTouthHPv6AbALWPvPJHlKiF7");
        }
        else if (id == R.id.action_Asian_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PL0zQrw6ZA60Z6JT4lFH-lAq5AfDnO2-aE");
        }
        else if (id == R.id.action_country_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLvLX2y1VZ-tFJCfRG7hi_OjIAyCriNUT2");
        }
        else if (id == R.id.action_Soul_video) {
            setSupportActionBar(item.getTitle().toString());
            loadPopularVideoMusic("PLQog_FHUHAFUDDQPOTeAWSHwzFV1Zz5PZ");
        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void navigateToSearch() {
        Intent intent = new Intent(this, SearchableActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Fetches the playlist in doInBackground and converts it to ItemTube entries; any exception
     * leaves the result null.
     */
    private class SearchTask extends AsyncTask<Void, Void, ArrayList<ItemTube>> {
        @Override
        protected ArrayList<ItemTube> doInBackground(Void... nothing) {
            ArrayList<ItemTube> itemTubeList = null;
            try {
                List<Video> results = youtubeData.getPlaylist();
                itemTubeList = youtubeData.getlistItemFromSearch(results);
            } catch (Exception e) {

            }
            return itemTubeList;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemTube> response) {
            // Stopped before the empty check so the indicator also stops when nothing came back.
            loadingIndicator.stopAnimating();

            // A null or empty result keeps the list currently on screen.
            if (response == null || response.size() == 0) {
                return;
            }

            // Copies the response into a new list, which then becomes the activity's list.
            itemTubeList = new ArrayList<>();
            for (int i = 0; i < response.size(); i++) {
                itemTubeList.add(response.get(i));
            }

            notification();
        }
    }

    /**
     * Hands the current list to the adapter and redraws every row.
     */
    private void notification() {
        mAdapter.updateListItem(itemTubeList);
        mAdapter.notifyDataSetChanged();
    }
}
