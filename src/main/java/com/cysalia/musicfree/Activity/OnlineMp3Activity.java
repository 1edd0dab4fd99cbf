package com.cysalia.musicfree.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.cysalia.musicfree.OnlineFragment.AdapterForSearchFragment;
import com.cysalia.musicfree.OnlineFragment.FragmentNewAndHot;
import com.cysalia.musicfree.OnlineFragment.FragmentTopTrack;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

/**
 * The online mp3 page: trending and top tracks, one tab each.
 */
public class OnlineMp3Activity extends BaseActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    AdapterForSearchFragment adapterForSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_mp3);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.online_music));
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapterForSearchFragment = new AdapterForSearchFragment(getSupportFragmentManager());
        adapterForSearchFragment.addFragment(new FragmentNewAndHot(), getString(R.string.online_trending));
        adapterForSearchFragment.addFragment(new FragmentTopTrack(), getString(R.string.online_top));
        viewPager.setAdapter(adapterForSearchFragment);
        // Both lists stay alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(adapterForSearchFragment.getCount());

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A track tap that showed an interstitial left its navigation pending: do it now.
        if (mAppService.isNeedToNavigation) {
            mAppService.isNeedToNavigation = false;
            OriUtil.gotoNowPlaying(this);
        }
    }
}
