/*
 * Keyword search over the v1 tracks endpoint, showing up to 50 results in a RecyclerView. Nothing
 * loads at creation; the host calls searchAll for a plain search or searchNonStop, which adds
 * "&duration=epic" to the same request. Both start the loading indicator, build a URL and run a
 * SearchMusic task. The task downloads the JSON array and turns each entry into an ItemCloud;
 * then, on the main thread, it replaces the items list and refreshes the adapter. onCreateView
 * must have run first, because it sets the indicator, the adapter and the AppService reference
 * these calls use.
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

public class Fragment_Search_Mp3 extends Fragment {

    RecyclerView recyclerView;
    AdapterForItemCloud mAdapter;
    /**
     * The list handed to the adapter at creation; each successful search swaps in a new list.
     */
    ArrayList<ItemCloud> items = new ArrayList<>();
    AppService thisApp;
    public LoadingIndicatorView loadingIndicator;

    public Fragment_Search_Mp3() {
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
        thisApp=AppService.getInstance();

        View v = inflater.inflate(R.layout.fragment_search_mp3, container, false);
        RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(R.id.relativeLayout);
        // Creates loadingIndicator, which searchAll and searchNonStop start before any task runs.
        inItLoadingIndicatorView(relativeLayout);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_mp3);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        mAdapter = new AdapterForItemCloud(getActivity(), items);
        recyclerView.setAdapter(mAdapter);


        return v;
    }


    public void inItLoadingIndicatorView(RelativeLayout relativeLayout){
        float scale = getResources().getDisplayMetrics().density;
        // At density 3.0, 25 * 3.0 + 0.5 = 75.5 becomes 75 pixels, giving a 150 by 150 box.
        int radius= (int) (25.0F * scale + 0.5F);
        loadingIndicator=new LoadingIndicatorView(getContext(),radius);
        loadingIndicator.setAlpha(0);
        loadingIndicator.setId(R.id.inbox);

        RelativeLayout.LayoutParams loadingIndicatorLayoutParams=new RelativeLayout.LayoutParams((int)(loadingIndicator.radius*2),(int)(loadingIndicator.radius*2));

        loadingIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        loadingIndicator.setLayoutParams(loadingIndicatorLayoutParams);

        relativeLayout.addView(loadingIndicator);
    }

    /**
     * Each call starts its own task and cancels none of the earlier ones, so the task that
     * finishes last fills the list.
     */
    public void searchAll(String query){
        getData( query);
    }


    /**
     * Same flow as getData, but with the long-duration URL from createDJRequestUrl.
     */
    public void searchNonStop(String query) {

        loadingIndicator.startAnimating();
        String url=createDJRequestUrl( query );
        new SearchMusic().execute(
               url
        );
    }


    private void getData( String query) {

        loadingIndicator.startAnimating();
        String url=createRequestUrl( query );
        new SearchMusic().execute(
                url
        );
    }


    /**
     * Same URL as createRequestUrl plus "&duration=epic". A null query returns "", which makes new
     * URL throw in the task, so the indicator stops and the list is kept.
     */
    private String createDJRequestUrl(String query){
        String url="";
        if (query != null) {
            String _currentKey = Uri.encode(Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
            url= thisApp.trackApiV1Url + "tracks.json?q="+_currentKey+"&limit=50&offset="+String.valueOf(0)+"&client_id="+thisApp.apiKey+"&duration=epic";
        }
        return url;
    }

    /**
     * The query loses its accents, as the whole URL does in the task, and is URL-encoded, so "&",
     * "#" and "+" stay part of the search term.
     */
    private String createRequestUrl(String query){
        String url="";
        if (query != null) {
            String _currentKey = Uri.encode(Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
            url= thisApp.trackApiV1Url + "tracks.json?q="+_currentKey+"&limit=50&offset="+String.valueOf(0)+"&client_id="+thisApp.apiKey;
        }
        return url;
    }


    private void notificationChangeData() {
        mAdapter.updateListItem(items);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Parses a bare JSON array of tracks into ItemCloud entries. Any exception, including a
     * timeout or one entry whose "user" is missing, makes the whole result null.
     */
    private class SearchMusic extends AsyncTask<String, Void, ArrayList<ItemCloud>> {

        @Override
        protected ArrayList<ItemCloud> doInBackground(String... strings) {
            ArrayList<ItemCloud> result;
            try {
                result = new ArrayList<>();

                String uri = strings[0];
                // Accents are stripped from the entire URL again; an already encoded query passes
                // through unchanged.
                uri = Normalizer.normalize(uri, Normalizer.Form.NFD);
                uri = uri.replaceAll("[^\\p{ASCII}]", "");

                URL url = new URL(uri);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // 5 seconds to connect, 10 between reads; timeouts end in the catch.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);

                try {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();

                    String builderString = stringBuilder.toString();

                    JSONArray jsonArray = new JSONArray(builderString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String title = jsonObject.optString("title"); //get title
                        // The stream address is "stream_url" with the client key appended as its
                        // query string.
                        String streamUrl = jsonObject.optString("stream_url")+"?client_id="+thisApp.apiKey;
                        String imageUrl = jsonObject.optString("artwork_url"); //get large thumb url

                        String like_count = jsonObject.optString("likes_count");
                        String view_count = jsonObject.optString("playback_count");

                        String user = jsonObject.optString("user");
                        JSONObject json = new JSONObject(user);
                        String author = json.optString("username");

                        // Artwork that reads as "null" falls back to the uploader's avatar.
                        if (imageUrl.equals("null")) {
                            imageUrl = json.optString("avatar_url");
                        }

                        //check if empty
                        if (title.equals("")) {
                            // Empty text fields become one space before the ItemCloud is built.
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

                        // Case-sensitive: titles holding "xx", "sex" or "nudity" in lowercase are
                        // skipped, so "Foxx" is dropped and "SEX" is not.
                        if(title.contains("xx") || title.contains("sex") || title.contains("nudity") ){

                        }else {

                            result.add(new ItemCloud(title, author, imageUrl, streamUrl, view_count, like_count));
                        }

                    }
                } finally {
                    // Releases the connection before the catch runs.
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

            loadingIndicator.stopAnimating();
            // Null keeps the previous results, while an empty list clears them.
            if (resultList != null) {
                items = new ArrayList<ItemCloud>();
                for(int i=0;i<resultList.size();i++) {
                    items.add(resultList.get(i));

                }
                notificationChangeData();

            }

        }
    }


}
