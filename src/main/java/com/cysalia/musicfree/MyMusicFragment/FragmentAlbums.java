/*
 * Shows the device's albums as a two-column grid, filled when the view is created. reloadAdapter
 * queries AlbumLoader again and swaps in a fresh adapter.
 */
package com.cysalia.musicfree.MyMusicFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalia.musicfree.Dataloaders.AlbumLoader;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MAlbum_In_Artist;

/**
 * The albums tab: a grid of the library's albums.
 */
public class FragmentAlbums extends Fragment {
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_m_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.m_list_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // recyclerView and its layout manager must be set before this call, because reloadAdapter
        // uses them.
        reloadAdapter();
        return rootView;
    }

    /**
     * Only valid after onCreateView has run, since it reads recyclerView. Each call replaces the
     * adapter with one built from a new AlbumLoader query.
     */
    public void reloadAdapter() {
        recyclerView.setAdapter(new Adapter_MAlbum_In_Artist(getActivity(), AlbumLoader.getAllAlbums(getActivity())));
    }
}
