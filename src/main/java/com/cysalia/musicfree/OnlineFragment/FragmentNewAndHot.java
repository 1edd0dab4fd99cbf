/*
 * Shows a list of music tracks from a remote track API in a RecyclerView. onCreateView builds the
 * list and a loading spinner and starts the first load; getData builds a request URL, and the
 * SearchMusic task downloads and parses it off the UI thread. The isInGlobalCategory flag on the
 * shared AppService chooses both the URL form (a trending chart for a genre, or a track search
 * limited to last month) and the JSON parser. A successful load replaces the whole item list and
 * hands it to the adapter; doMySearch starts a new load with a caller's query.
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

public class FragmentNewAndHot extends Fragment {

    /**
     * Created by inItLoadingIndicatorView, which must run before getData, since getData starts its
     * animation.
     */
    public LoadingIndicatorView loadingIndicator;
    AdapterForItemCloud mAdapter;
    RecyclerView recyclerView;
    AppService thisApp;
    /**
     * Replaced as a whole by each successful load and then passed to the adapter.
     */
    ArrayList<ItemCloud> items=new ArrayList<>();

    boolean isLoadMoring=false;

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
        // The shared AppService supplies the base URLs, the API key and the category flag.
        thisApp=AppService.getInstance();

        // INFLATER
        View v = inflater.inflate(R.layout.fragment_top_track, container, false);
        RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(R.id.relativeLayout);
        // Runs before getData below, which animates the indicator.
        inItLoadingIndicatorView(relativeLayout);

        // RECYCLERVIEW
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_mp3);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        mAdapter = new AdapterForItemCloud(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        // The default query is a genre name in the chart mode and free text in the search mode.
        if(thisApp.isInGlobalCategory){
            getData("all-music");
        }else{
            getData("dj nonstop viet");
        }
        return v;
    }

    /**
     * Converts 25 dp to pixels, rounding to nearest: at density 2.0 that is 25 * 2 + 0.5 = 50.5,
     * cast to 50. The indicator starts fully transparent and is centred in a square twice its
     * radius wide.
     */
    public void inItLoadingIndicatorView(RelativeLayout relativeLayout){
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (25 * scale + 0.5f);
        loadingIndicator=new LoadingIndicatorView(getContext(),pixels);
        loadingIndicator.setAlpha(0);
        loadingIndicator.setId(R.id.inbox);
        RelativeLayout.LayoutParams loadingIndicatorLayoutParams= new RelativeLayout.LayoutParams((int)(loadingIndicator.radius*2), (int)(loadingIndicator.radius*2));
        loadingIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicator.setLayoutParams(loadingIndicatorLayoutParams);
        relativeLayout.addView(loadingIndicator);
    }

    /**
     * Each call starts its own task, so when loads overlap, the one that finishes last sets the
     * list.
     */
    public void doMySearch(String query){
        getData(query);
    }

    private void getData(String query) {
        String requestUrl;
        loadingIndicator.startAnimating();

        if(thisApp.isInGlobalCategory){
            // In chart mode the query is inserted unencoded as the genre; %3A is an encoded colon.
            // Only the first 50 chart entries are fetched.
            requestUrl=thisApp.trackApiV2Url + "charts?kind=trending&genre=soundcloud%3Agenres%3A"+query+"&client_id="+thisApp.apiKey+"&limit=50&offset=0";
        }else{
            // The query loses its accents, as the rest of the URL does in doInBackground, and is
            // URL-encoded, so "&", "#", "+" and "%" stay part of it.
            String _currentKey=Uri.encode(Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
            requestUrl=thisApp.trackApiV1Url + "tracks.json?q="+_currentKey
                    +"&limit=50"
                    +"&offset="+String.valueOf(0)
                    +"&created_at=last_month&client_id="+thisApp.apiKey;
        }
        // A new task is needed for each load because an AsyncTask instance can execute only once.
        new SearchMusic().execute(requestUrl);
    }

    private class SearchMusic extends AsyncTask<String, Void, ArrayList<ItemCloud>>{

        @Override
        protected ArrayList<ItemCloud> doInBackground(String... strings) {
            ArrayList<ItemCloud> result;
            try {
                result=new ArrayList<>();
                String uri=strings[0];
                // NFD splits accented letters into a base letter plus combining marks, and the
                // regex drops every non-ASCII character, so "é" becomes "e" while characters with
                // no ASCII base are removed entirely.
                uri= Normalizer.normalize(uri,Normalizer.Form.NFD);
                uri=uri.replaceAll("[^\\p{ASCII}]","");
                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // A connect longer than 5 seconds or a read stall longer than 10 seconds throws,
                // and the load ends with null.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);

                try {
                    // For HTTP error statuses getInputStream throws, which also ends the load with
                    // null.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    String builderString= stringBuilder.toString();
                    if(thisApp.isInGlobalCategory){
                        // Chart responses are an object whose "collection" array wraps each track
                        // under a "track" key.
                        JSONArray arr= new JSONObject(builderString).getJSONArray("collection");
                        for(int i=0;i<arr.length();i++){
                            JSONObject jsonObject=arr.getJSONObject(i);
                            // The nested track is read as text and parsed again; if the key is
                            // absent, optString gives "", parsing throws, and the whole load
                            // returns null.
                            String stringTrack=jsonObject.optString("track");
                            JSONObject josnTrack=new JSONObject(stringTrack);
                            String title=josnTrack.optString("title");
                            String streamUrl=josnTrack.optString("uri")+"/stream?client_id="+thisApp.apiKey;
                            String imageUrl=josnTrack.optString("artwork_url");
                            String like_count=josnTrack.optString("likes_count");
                            String view_count=josnTrack.optString("playback_count");
                            String user=josnTrack.optString("user");
                            JSONObject jsonUser=new JSONObject(user);
                            String author=jsonUser.optString("username");

                            // optString turns a JSON null into the text "null", so a track without
                            // artwork falls back to the uploader's avatar.
                            if(imageUrl.equals("null")){
                                imageUrl=jsonUser.optString("avatar_url");
                            }
                            // Empty fields become a single space, so ItemCloud never receives an
                            // empty string.
                            if(title.equals("")){title=" ";} if(author.equals("")){author=" ";} if(imageUrl.equals("")){imageUrl=" ";}
                            if(view_count.equals("")){view_count=" ";} if(like_count.equals("")){like_count=" ";}
                            // The match is case-sensitive, so a title is dropped only when one of
                            // these substrings appears in lowercase.
                            if(!title.contains("xx") && !title.contains("sex") && !title.contains("nudity")){
                                result.add(new ItemCloud(title,author,imageUrl,streamUrl,view_count,like_count));
                            }
                        }
                    }else{
                        // Search responses are a bare array of tracks, each with its own
                        // stream_url.
                        JSONArray arr=new JSONArray(builderString);
                        for(int i=0;i<arr.length();i++){
                            JSONObject jsonObject=arr.getJSONObject(i);
                            String title=jsonObject.optString("title");
                            String streamUrl=jsonObject.optString("stream_url")+"?client_id="+thisApp.apiKey;
                            String imageUrl=jsonObject.optString("artwork_url");
                            String like_count=jsonObject.optString("likes_count");
                            String view_count=jsonObject.optString("playback_count");
                            String user=jsonObject.optString("user");
                            JSONObject json=new JSONObject(user);
                            String author=json.optString("username");

                            if(imageUrl.equals("null")){
                                imageUrl=json.optString("avatar_url");
                            }
                            if(title.equals("")){title=" ";} if(author.equals("")){author=" ";} if(imageUrl.equals("")){imageUrl=" ";}
                            if(view_count.equals("")){view_count=" ";} if(like_count.equals("")){like_count=" ";}
                            if(!title.contains("xx") && !title.contains("sex") && !title.contains("nudity")){
                                result.add(new ItemCloud(title,author,imageUrl,streamUrl,view_count,like_count));
                            }
                        }
                    }
                }finally {
                    // Runs whether reading and parsing succeed or throw.
                    urlConnection.disconnect();
                }
            }catch(Exception e){
                e.printStackTrace();
                // null tells onPostExecute to keep the list that is on screen.
                result=null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemCloud> resultList) {
            // The spinner stops on both success and failure.
            loadingIndicator.stopAnimating();
            if(resultList!=null){
                // A new list is built rather than the old one being cleared; an empty result still
                // replaces it and empties the screen.
                items=new ArrayList<>();
                for(int i=0;i<resultList.size();i++){
                    items.add(resultList.get(i));
                }
                notificationChangeData();
            }
        }
    }

    /**
     * Gives the adapter the new list and redraws every row.
     */
    private void notificationChangeData() {
        mAdapter.updateListItem(items);
        mAdapter.notifyDataSetChanged();

    }
}
