package com.cysalia.musicfree.MyMusicFragment;

import android.support.v4.app.FragmentManager;

import com.cysalia.musicfree.OnlineFragment.AdapterForSearchFragment;

/**
 * The library tabs' pages: the same titled page list as the search pages.
 */
public class AdapterForMyMusicFragment extends AdapterForSearchFragment {
    public AdapterForMyMusicFragment(FragmentManager fm) {
        super(fm);
    }
}
