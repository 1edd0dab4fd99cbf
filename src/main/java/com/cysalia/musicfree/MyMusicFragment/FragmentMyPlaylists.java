package com.cysalia.musicfree.MyMusicFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.PlaylistLoader;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MPlaylist;
import com.cysalia.musicfree.utils.PreferencesUtility;

/**
 * The playlists tab: the stored playlists, after the three automatic ones while they are shown.
 */
public class FragmentMyPlaylists extends Fragment {
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_m_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.m_list_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        reloadPlaylists();
        return rootView;
    }

    public void reloadPlaylists() {
        // The host polls for playlist changes from its start, possibly before this page is built.
        if (recyclerView == null) return;
        boolean showAuto = PreferencesUtility.getInstance(getActivity()).showAutoPlaylist();
        recyclerView.setAdapter(new Adapter_MPlaylist(getActivity(), PlaylistLoader.getPlaylists(getActivity(), showAuto)));
    }
}
