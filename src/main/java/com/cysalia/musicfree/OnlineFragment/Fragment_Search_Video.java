/*
 * Video search: searchAll runs a SearchTask that calls YoutubeData.searchVideo and
 * getlistItemFromSearch off the main thread, then puts the ItemTube list into the adapter.
 * searchNonStop rewrites the query to start with "nonstop" and reuses searchAll. A failed or empty
 * search leaves the previous results on screen. onCreateView must run before either search, since
 * it creates the indicator, adapter and YoutubeData.
 */
package com.cysalia.musicfree.OnlineFragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.api.services.youtube.model.Video;
import com.cysalia.musicfree.CustomProgressBar.LoadingIndicatorView;
import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.OnlineViewModel.AdapterForItemTubeSmall;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Search_Video extends Fragment {

    RecyclerView recyclerView;
    AdapterForItemTubeSmall mAdapter;
    ArrayList<ItemTube> listTubeItem =new ArrayList<>();
    YoutubeData youtube;
    public LoadingIndicatorView loadingIndicator;
    private String currentQuery;

    public Fragment_Search_Video() {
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


        View v = inflater.inflate(R.layout.fragment_search_video, container, false);
        RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(R.id.relativeLayout);
        inItLoadingIndicatorView(relativeLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mAdapter = new AdapterForItemTubeSmall(getActivity(), listTubeItem);
        recyclerView.setAdapter(mAdapter);
        // Created here, so a search before onCreateView has no YoutubeData to call.
        youtube=new YoutubeData();

        return v;
    }



    public void inItLoadingIndicatorView(RelativeLayout relativeLayout){
        float scale = getResources().getDisplayMetrics().density;
        int radius= (int) (25.0F * scale + 0.5F);
        loadingIndicator=new LoadingIndicatorView(getContext(),radius);
        loadingIndicator.setAlpha(0);
        loadingIndicator.setId(R.id.inbox);

        RelativeLayout.LayoutParams loadingIndicatorLayoutParams=new RelativeLayout.LayoutParams((int)(loadingIndicator.radius*2),(int)(loadingIndicator.radius*2));

        loadingIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        loadingIndicator.setLayoutParams(loadingIndicatorLayoutParams);

        relativeLayout.addView(loadingIndicator);
    }


    public void searchAll(String query){
        // A null query does nothing: no task starts and the indicator stays still.
        if (query != null) {

            loadingIndicator.startAnimating();
            currentQuery=query;
            new SearchTask().execute(currentQuery);

        }
    }

    /**
     * Every "nonstop" is removed and one is put in front with no space: "dj nonstop mix" becomes
     * "nonstopdj  mix", "remix" becomes "nonstopremix". A null query throws here, before
     * searchAll's null check.
     */
    public void searchNonStop(String query){

        String newQuery="nonstop"+query.replace("nonstop","");
        searchAll(newQuery);


    }


    private class SearchTask extends AsyncTask<String, Void, ArrayList<ItemTube>> {
        @Override
        protected ArrayList<ItemTube> doInBackground(String... params) {

            ArrayList<ItemTube> list=null;


            // Any exception leaves list null, which onPostExecute treats like no results.
            try {
                List<Video> results= youtube.searchVideo(params[0]);
                list = youtube.getlistItemFromSearch(results);
            } catch (Exception e) {

            }


            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemTube> response) {


            loadingIndicator.stopAnimating();
            // Unlike the track lists, an empty result keeps the old videos instead of clearing
            // them.
            if (response == null||response.size()==0) {

            }else {

                listTubeItem =response;
                mAdapter.updateListItem(listTubeItem);
                mAdapter.notifyDataSetChanged();
            }
        }
    }




}
