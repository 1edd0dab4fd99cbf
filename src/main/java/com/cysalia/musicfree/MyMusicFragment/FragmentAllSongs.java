package com.cysalia.musicfree.MyMusicFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.SongLoader;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MSong;

import java.util.ArrayList;

/**
 * The songs tab. Its load also fills AppService.allSongs and AppService.folders, which the folder
 * tab, the folder page and the ringtone work from; the caller empties both before a reload.
 */
public class FragmentAllSongs extends Fragment {
    RecyclerView recyclerView;
    AppService mAppService = AppService.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_m_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.m_list_recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        restartLoader();
        return rootView;
    }

    public void restartLoader() {
        ArrayList<M_Song> songs = SongLoader.getAllSongs(getActivity());
        mAppService.allSongs.addAll(songs);
        for (M_Song song : songs) {
            String folderPath = song.getFolderPath();
            mAppService.addPathFile(folderPath.substring(folderPath.lastIndexOf('/') + 1), folderPath);
        }
        // Its own copy: emptying allSongs for a reload must not empty the list on screen.
        recyclerView.setAdapter(new Adapter_MSong(getActivity(), songs));
    }
}
