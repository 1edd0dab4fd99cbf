/*
 * Hosts a pager with a trending tab and a top-track tab under a tab strip, and lets the overflow
 * menu re-query both with one genre. onCreate builds the pager adapter with both fragments and
 * binds the tabs to it. onOptionsItemSelected maps a menu item to a genre key, retitles the bar
 * and calls doMySearch on each matching fragment the fragment manager holds. onResume finishes a
 * pending move to the now-playing screen, which the shared flag mAppService.isNeedToNavigation
 * marks.
 */
package com.cysalia.musicfree.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cysalia.musicfree.OnlineFragment.AdapterForSearchFragment;
import com.cysalia.musicfree.OnlineFragment.FragmentNewAndHot;
import com.cysalia.musicfree.OnlineFragment.FragmentTopTrack;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

/**
 * The online mp3 page: trending and top tracks, one tab each. The overflow menu picks the chart
 * genre of both tabs.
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
        // The order of the addFragment calls is the page order: trending is page 0 and top tracks
        // page 1, each added with the title string passed alongside it.
        adapterForSearchFragment = new AdapterForSearchFragment(getSupportFragmentManager());
        adapterForSearchFragment.addFragment(new FragmentNewAndHot(), getString(R.string.online_trending));
        adapterForSearchFragment.addFragment(new FragmentTopTrack(), getString(R.string.online_top));
        viewPager.setAdapter(adapterForSearchFragment);
        // Both lists stay alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(adapterForSearchFragment.getCount());

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Builds one tab per page of the adapter set on the pager above.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu_online_genre, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for any item not listed, such as the home-up arrow, so those items skip the
        // genre branch and go straight to the superclass.
        String genre = null;
        switch (item.getItemId()) {
            case R.id.action_genre_all_music: genre = "all-music"; break;
            case R.id.action_genre_electronic: genre = "electronic"; break;
            case R.id.action_genre_pop: genre = "pop"; break;
            case R.id.action_genre_rock: genre = "rock"; break;
            case R.id.action_genre_hiphop: genre = "hiphoprap"; break;
            case R.id.action_genre_dance: genre = "danceedm"; break;
        }
        if (genre != null) {
            // The picked item's own title replaces the online_music string that onCreate set as
            // the bar title.
            getSupportActionBar().setTitle(item.getTitle());
            // The tabs the pager shows, restored ones included.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentNewAndHot) ((FragmentNewAndHot) fragment).doMySearch(genre);
                if (fragment instanceof FragmentTopTrack) ((FragmentTopTrack) fragment).doMySearch(genre);
            }
        }
        // Reached for genre items too, so the method returns whatever the superclass returns even
        // after a search was started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A track tap that showed an interstitial left its navigation pending: do it now.
        if (mAppService.isNeedToNavigation) {
            // Cleared before navigating, so a later resume (for instance coming back from the
            // now-playing screen) does not navigate a second time.
            mAppService.isNeedToNavigation = false;
            OriUtil.gotoNowPlaying(this);
        }
    }
}
