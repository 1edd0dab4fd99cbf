/*
 * Shows the genre list in a vertical RecyclerView. onCreateView inflates the shared list layout
 * and sets a wrap-content linear layout manager, then reloadAdapter binds an Adapter_MGenres over
 * what GenresLoader.getGenres returns for the host activity.
 */
package com.cysalia.musicfree.MyMusicFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.GenresLoader;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MGenres;

/**
 * The genres tab: each genre with its song count.
 */
public class FragmentGenres extends Fragment {
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_m_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.m_list_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // The adapter is bound before the view is returned, so the first draw already has rows.
        reloadAdapter();
        return rootView;
    }

    /**
     * Queries the genres again on each call and swaps in a new adapter; recyclerView is used
     * unchecked, so callers must wait until onCreateView has run.
     */
    public void reloadAdapter() {
        recyclerView.setAdapter(new Adapter_MGenres(getActivity(), GenresLoader.getGenres(getActivity())));
    }
}
