/*
 * Plays the video held in mAppService.playingVideo in an embedded web player and shows its title
 * and an info line, with a list of further videos below. onCreate starts the player, then fills
 * the list from mAppService.listPlayingVideo when the flap type is FLAG_PLAY_PLAYLIST, or else
 * from RelatedVideoTask, which searches in the background. A list tap replaces
 * mAppService.playingVideo and calls playVideo again, so that service field decides what plays.
 * The activity's pause, resume and destroy are passed on to the web view.
 */
package com.cysalia.musicfree.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.youtube.model.Video;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.OnlineViewModel.AdapterForItemTubeListView;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays AppService.playingVideo on its embed page, and lists the other videos: the playlist it came
 * from (flap type 1) or videos related to it (type 0). A tap on the list plays that video.
 */
public class PlayVideoActivity extends BaseActivity {
    /**
     * playVideo appends the video id and then an autoplay query to this prefix to form the page it
     * loads.
     */
    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    WebView webView;
    TextView txtTitle;
    TextView txtInfo;
    ListView listView;
    AdapterForItemTubeListView adapter;
    /**
     * showList replaces this reference rather than filling it, and the click listener reads it, so
     * a tapped position indexes the same list the adapter was last given.
     */
    ArrayList<ItemTube> listVideo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.video_webview);
        // The embed page runs scripts, and dropping the gesture requirement lets the autoplay
        // request start playback without a tap in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // With a WebViewClient set, pages the player opens load inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        txtTitle = (TextView) findViewById(R.id.video_txt_title);
        txtInfo = (TextView) findViewById(R.id.video_txt_info);

        listView = (ListView) findViewById(R.id.video_list);
        adapter = new AdapterForItemTubeListView(this, listVideo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the service field changes here; the list below stays as it is, and only the
                // player and the text lines switch to the tapped video.
                mAppService.playingVideo = listVideo.get(position);
                playVideo();
            }
        });

        playVideo();
        // Any other flap type runs the related search, keyed by the id of the video that has just
        // started.
        if (mAppService.getFlap_Type_Video() == OriUtil.FLAG_PLAY_PLAYLIST) {
            showList(mAppService.listPlayingVideo);
        } else {
            new RelatedVideoTask().execute(mAppService.playingVideo.getId());
        }
    }

    private void playVideo() {
        ItemTube video = mAppService.playingVideo;
        txtTitle.setText(video.getTitle());
        // Joins author, view count and publish date with a middle dot and skips null parts: author
        // X with 1000 views and no date gives "X · 1000". A null author leaves an empty start, so
        // views alone give " · 1000".
        StringBuilder info = new StringBuilder(video.getAuthor() == null ? "" : video.getAuthor());
        if (video.getViewCount() != null) info.append(" · ").append(video.getViewCount());
        if (video.getDatePublish() != null) info.append(" · ").append(video.getDatePublish());
        txtInfo.setText(info.toString());
        webView.loadUrl(EMBED_URL + video.getId() + "?autoplay=1");
    }

    private void showList(ArrayList<ItemTube> videos) {
        // A null list, such as an empty listPlayingVideo, becomes an empty one, so the adapter and
        // the click handler never hold null.
        listVideo = videos == null ? new ArrayList<ItemTube>() : videos;
        adapter.updateData(listVideo);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the activity's pause to the web view; onResume below passes the resume.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Related videos of the given id; a failed search leaves the list empty.
     */
    private class RelatedVideoTask extends AsyncTask<String, Void, ArrayList<ItemTube>> {
        @Override
        protected ArrayList<ItemTube> doInBackground(String... ids) {
            try {
                YoutubeData youtubeData = new YoutubeData();
                List<Video> results = youtubeData.searchRelativeVideo(ids[0]);
                return youtubeData.getlistItemFromSearch(results);
            } catch (Exception e) {
                // Any exception, network failures included, becomes null, which onPostExecute
                // ignores, so the list keeps what it showed before.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ItemTube> response) {
            // Skips the update when the activity is already closing by the time the search
            // returns.
            if (response != null && !isFinishing()) {
                showList(response);
            }
        }
    }
}
