/*
 * Shows a list of up to 50 audio tracks from a track API whose URLs and key live in the AppService
 * singleton. AppService.isInGlobalCategory picks the kind of list: a top chart for a genre, or a
 * keyword search. onCreateView builds the loading indicator and the RecyclerView, then starts the
 * first query, and doMySearch starts later ones. getData builds the URL and runs a SearchMusic
 * task, which downloads and parses the JSON into ItemCloud entries in the background; its
 * onPostExecute then swaps the items list and refreshes the adapter. The indicator must exist
 * before any query, since getData starts it and the task stops it.
 */
package com.cysalia.musicfree.OnlineFragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysalia.musicfree.CustomProgressBar.LoadingIndicatorView;
import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.OnlineViewModel.AdapterForItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTopTrack extends Fragment {

    RecyclerView recyclerView;
    AdapterForItemCloud mAdapter;
    /**
     * The adapter gets this list at creation; each successful fetch replaces it with a fresh list
     * and hands that to the adapter through updateListItem.
     */
    ArrayList<ItemCloud> items = new ArrayList<>();
    AppService thisApp;
    public LoadingIndicatorView loadingIndicator;
    boolean isLoadMoring = false;

    public FragmentTopTrack() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the first getData call, which needs its URLs, key and category flag.
        thisApp=AppService.getInstance();

        View v = inflater.inflate(R.layout.fragment_top_track, container, false);
        RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(R.id.relativeLayout);
        // Must come before the first getData below, which calls startAnimating on the indicator
        // this creates.
        inItLoadingIndicatorView(relativeLayout);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_mp3);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        mAdapter = new AdapterForItemCloud(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        //query first time
        if(thisApp.isInGlobalCategory) {
            getData( "all-music");
        }else {
            getData( "dj nonstop viet");
        }

        return v;
    }



    public void inItLoadingIndicatorView(RelativeLayout relativeLayout){
        // 25 density-independent pixels are rounded to whole pixels: at density 2.0, 25 * 2.0 +
        // 0.5 = 50.5 truncates to 50, so the indicator box is 100 by 100.
        float scale = getResources().getDisplayMetrics().density;
        int radius= (int) (25.0F * scale + 0.5F);
        loadingIndicator=new LoadingIndicatorView(getContext(),radius);
        // Starts fully transparent.
        loadingIndicator.setAlpha(0);
        loadingIndicator.setId(R.id.inbox);

        RelativeLayout.LayoutParams loadingIndicatorLayoutParams=new RelativeLayout.LayoutParams((int)(loadingIndicator.radius*2),(int)(loadingIndicator.radius*2));

        loadingIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        loadingIndicator.setLayoutParams(loadingIndicatorLayoutParams);

        relativeLayout.addView(loadingIndicator);
    }

    /**
     * Runs a new fetch with whatever mode isInGlobalCategory holds now, and needs onCreateView to
     * have run, since loadingIndicator and thisApp are set there. Earlier tasks are not cancelled,
     * so the last one to finish decides the list.
     */
    public void doMySearch(String query){
        getData( query);

    }



    /**
     * Fetches only the first page: offset 0, at most 50 tracks. In search mode the query loses its
     * accents and is URL-encoded, so "dj nonstop" becomes "dj%20nonstop". In chart mode the query
     * is appended unescaped as the genre after the encoded "soundcloud:genres:" prefix.
     */
    private void getData( String query) {

        loadingIndicator.startAnimating();
        String url;
        if(!thisApp.isInGlobalCategory){
            String _currentKey = Uri.encode(Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
            url = thisApp.trackApiV1Url + "tracks.json?q=" + _currentKey + "&limit=50&offset=" + String.valueOf(0) + "&client_id=" + thisApp.apiKey;
        }else {
            url=thisApp.trackApiV2Url + "charts?kind=top&genre=soundcloud%3Agenres%3A"+query+"&high_tier_only=false&client_id=YOUR_SOUNDCLOUD_CLIENT_ID&limit=50&offset=0&linked_partitioning=1";
        }

        new SearchMusic().execute(
                url
        );

    }


    /**
     * Passes the current items list to the adapter and redraws every row.
     */
    private void notificationChangeData() {
        mAdapter.updateListItem(items);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads one page of results and turns it into ItemCloud entries. Any exception, from a
     * timeout to one malformed entry, makes it return null, and then the list on screen stays as
     * it was.
     */
    private class SearchMusic extends AsyncTask<String, Void, ArrayList<ItemCloud>> {

        @Override
        protected ArrayList<ItemCloud> doInBackground(String... strings) {
            ArrayList<ItemCloud> result;
            try {
                result = new ArrayList<>();

                String uri = strings[0];
                // The whole URL, not just the query, is decomposed and stripped of non-ASCII:
                // "Café" becomes "Cafe", and this holds for a genre in chart mode too.
                uri = Normalizer.normalize(uri, Normalizer.Form.NFD);
                uri = uri.replaceAll("[^\\p{ASCII}]", "");

                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Waits up to 5 seconds to connect and 10 seconds between reads; a timeout lands
                // in the catch below and yields null.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);

                try {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with "\n", whitespace the JSON parser ignores.
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();

                    String builderString = stringBuilder.toString();

                    // The flag is read again when the task runs and picks the reply shape: the
                    // chart reply is an object with a "collection" array of wrappers, the search
                    // reply a bare array.
                    if(thisApp.isInGlobalCategory){
                        JSONObject mainJSON = new JSONObject(builderString);
                        JSONArray jsonArray = mainJSON.getJSONArray("collection");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each chart entry nests the track under "track", reparsed from its
                            // text; a missing "track" gives "" and new JSONObject("") throws,
                            // which drops the whole page.
                            String stringTrack=jsonObject.optString("track");
                            JSONObject josnTrack=new JSONObject(stringTrack);
                            String title = josnTrack.optString("title"); //get title

                            // The stream address is the track "uri" plus "/stream" and the client
                            // key.
                            String streamUrl = josnTrack.optString("uri")+"/stream?client_id="+thisApp.apiKey;
                            String imageUrl = josnTrack.optString("artwork_url"); //get large thumb url
                            String like_count = josnTrack.optString("likes_count");
                            String view_count = josnTrack.optString("playback_count");
                            String user = josnTrack.optString("user");

                            JSONObject jsonUser = new JSONObject(user);
                            String author = jsonUser.optString("username");

                            // An absent artwork_url comes out of optString as the text "null", so
                            // the uploader's avatar_url is used instead.
                            if (imageUrl.equals("null")) {
                                imageUrl = jsonUser.optString("avatar_url");
                            }

                            //check if empty
                            if (title.equals("")) {
                                // Any of the five text fields that came back empty is set to a
                                // single space, so no ItemCloud gets an empty string.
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

                            // Case-sensitive substring filter: "Maxx Remix" and "sexy" are
                            // dropped, "Sexy" is kept. Matching titles are skipped and the rest
                            // are added in reply order.
                            if(title.contains("xx")  || title.contains("sex") || title.contains("nudity") ){

                            }else {

                                result.add(new ItemCloud(title, author, imageUrl, streamUrl, view_count, like_count));
                            }

                        }

                    }else {
                        // Search replies are a bare array of tracks with their fields at top
                        // level; the stream address here is "stream_url" plus the client key.
                        JSONArray jsonArray = new JSONArray(builderString);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String title = jsonObject.optString("title"); //get title
                            String streamUrl = jsonObject.optString("stream_url")+"?client_id="+thisApp.apiKey;
                            String imageUrl = jsonObject.optString("artwork_url"); //get large thumb url
                            String like_count = jsonObject.optString("likes_count");
                            String view_count = jsonObject.optString("playback_count");
                            String user = jsonObject.optString("user");
                            // A missing or non-object "user" makes this throw, and the whole page
                            // is discarded.
                            JSONObject json = new JSONObject(user);
                            String author = json.optString("username");

                            if (imageUrl.equals("null")) {
                                imageUrl = json.optString("avatar_url");
                            }

                            //check if empty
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

                            if(title.contains("xx") || title.contains("sex") || title.contains("nudity") ){

                            }else {

                                result.add(new ItemCloud(title, author, imageUrl, streamUrl, view_count, like_count));
                            }

                        }
                    }
                } finally {
                    // Runs whether reading succeeds or throws, so the connection is released
                    // before the catch sets null.
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }


            return result;
        }


        @Override
        protected void onPostExecute(ArrayList<ItemCloud> resultList) {

            // Stopped on every outcome, including a failed fetch.
            loadingIndicator.stopAnimating();
            if (resultList != null) {
                // A null result leaves the old list on screen. A non-null one, even an empty one,
                // replaces it, so a search with no hits clears the list.
                items = new ArrayList<ItemCloud>();
                for(int i=0;i<resultList.size();i++) {
                    items.add(resultList.get(i));

                }
                notificationChangeData();

            }

        }
    }


}
