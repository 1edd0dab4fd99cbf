/*
 * Shows search results in two tabs, tracks at position 0 and videos at position 1, and sends each
 * query to the fragment of the selected tab. A query comes either from the shared service field at
 * creation (handleNewSearch) or from a search intent given to onNewIntent (handleIntent). Both
 * paths store currentQuery, save it to recent suggestions and call doMySearch after 300 ms.
 * doMySearch searches the current tab and sets isNewSearch, so the next tab selection or
 * reselection reruns the query once on that tab. Collapsing the SearchView finishes the activity.
 */
package com.cysalia.musicfree.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysalia.musicfree.CustomUI.ZoomOutPageTransformer;
import com.cysalia.musicfree.OnlineFragment.AdapterForSearchFragment;
import com.cysalia.musicfree.OnlineFragment.Fragment_Search_Mp3;
import com.cysalia.musicfree.OnlineFragment.Fragment_Search_Video;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.providers.SearchSuggestionProvider;

/**
 * This activity displays the search results.
 */
public class SearchableActivity extends BaseActivity {
    AdapterForSearchFragment adapterForSearchFragment;
    /**
     * Both fragments are created with the activity; setupViewPager adds the mp3 fragment first,
     * which ties tab position 0 to it and position 1 to the video fragment.
     */
    Fragment_Search_Video fragment_search_video = new Fragment_Search_Video();
    Fragment_Search_Mp3 fragment_search_mp3 = new Fragment_Search_Mp3();

    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;

    SearchView searchView;
    private MenuItem mmyActionMenuItem;

    /**
     * Chooses between searchNonstop and searchAll on every dispatch; false unless changed
     * elsewhere.
     */
    private boolean isSearchNonstop = false;
    private String currentQuery;

    /**
     * Kept in step with the selected tab; search dispatch and onResume both branch on it.
     */
    int tabPosition = 0;
    /**
     * Set by doMySearch and consumed by the first tab selection or reselection after it, so a
     * query spreads to one more tab at most.
     */
    boolean isNewSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state the activity finishes itself.
        if (savedInstanceState != null) {
            finish();
        }

        setContentView(R.layout.activity_searchable);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBar();

        // The query handed over through the service is used once and then cleared to "", so later
        // creations do not repeat it. It runs before setupUI, but the search itself is delayed 300
        // ms, by which point the pager and fragments exist.
        if (mAppService.navigationQuery != null && !mAppService.navigationQuery.equals("")) {
            handleNewSearch(mAppService.navigationQuery);
            mAppService.navigationQuery = "";
        }

        // Asks the service to set up ads again when it has recorded an earlier ad failure.
        if (mAppService.isAdsFailToLoaded) {
            mAppService.inItAds(this);
        }

        setupUI();
        mAppService.activitySearch_OpenCount++;
        loadAds();
    }

    private void gotoNowPlaying() {
        Handler handler = new Handler();
        // Opens the now-playing screen 50 ms later instead of straight away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SearchableActivity.this, NowPlayingActivity.class);
                SearchableActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
            }
        }, 50);
    }

    public void loadAds() {
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void setActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide-down.
        overridePendingTransition(R.anim.slide_stay_x, R.anim.slide_down);
    }

    private void gotoPlayPage() {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first; tab 0 leads to the now-playing screen and tab 1 to the video
        // player, and any other position does nothing.
        if (mAppService.isNeedToNavigation) {
            mAppService.isNeedToNavigation = false;
            if (tabPosition == 0) {
                gotoNowPlaying();
            } else if (tabPosition == 1) {
                gotoPlayPage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("ELEVEN Killed", "The App Was Destroy by on Low Memory");
        super.onDestroy();
    }

    /**
     * Called when a new search is issued via the search UI.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so that getIntent returns the latest search rather than the one that created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void setSupportActionBar(String query) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(query);
        }
    }

    /**
     * Unlike handleIntent, this path also puts the query in the toolbar title.
     */
    private void handleNewSearch(String query) {
        currentQuery = query;

        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, null);

        setSupportActionBar(query);

        //show query in searchView
        if (searchView != null) {
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the delay ends, so if another query arrives within the 300
                // ms, both pending runnables search the newer query.
                doMySearch(currentQuery);
            }
        }, 300);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            // Falls back to the intent's data string when no query extra is present, for example a
            // suggestion that carries intent data instead.
            if (query == null) {
                query = intent.getDataString();
            }
            currentQuery = query;

            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
            suggestions.saveRecentQuery(query, null);

            //show query in searchView
            if (searchView != null) {
                searchView.setQuery(query, false);
                searchView.clearFocus();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doMySearch(currentQuery);
                }
            }, 300);
        }
    }

    public void setupUI() {
        //ViewPager
        viewPager = (ViewPager) findViewById(R.id.pager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // Keeps every page (here 2) alive off-screen, so either fragment can receive a search
            // even when it is not visible.
            viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        }

        //TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Syncs the tabs with swipes; the tab listener below syncs the pager with taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Updated before dispatch so a pending search goes to the newly selected tab.
                // Example: searching "x" on tab 0 queries tracks and sets isNewSearch; selecting
                // tab 1 then queries videos with "x" and clears the flag, so returning to tab 0
                // searches nothing.
                tabPosition = tab.getPosition();
                viewPager.setCurrentItem(tabPosition);
                // Run a pending new search on the newly selected tab
                if (isNewSearch) {
                    isNewSearch = false;
                    if (isSearchNonstop) {
                        searchNonstop(currentQuery);
                    } else {
                        searchAll(currentQuery);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab also consumes a pending search, rerunning it on that
                // same tab.
                if (isNewSearch) {
                    isNewSearch = false;
                    if (isSearchNonstop) {
                        searchNonstop(currentQuery);
                    } else {
                        searchAll(currentQuery);
                    }
                }
            }
        });
    }

    private void doMySearch(String query) {
        // Null queries are ignored. Setting isNewSearch here means the current tab is searched now
        // and the next tab change repeats the search there.
        if (query != null) {
            isNewSearch = true;
            if (searchView != null) {
                searchView.setQuery(query, false);
                searchView.clearFocus();
            }

            if (!isSearchNonstop) {
                searchAll(currentQuery);
            } else {
                searchNonstop(currentQuery);
            }
        }
    }

    /**
     * The order of the addFragment calls sets the page positions that tabPosition refers to.
     */
    public void setupViewPager(ViewPager viewPager) {
        adapterForSearchFragment = new AdapterForSearchFragment(getSupportFragmentManager());
        adapterForSearchFragment.addFragment(fragment_search_mp3, getString(R.string.track));
        adapterForSearchFragment.addFragment(fragment_search_video, getString(R.string.video));

        viewPager.setAdapter(adapterForSearchFragment);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.option_menu_search_activity, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        mmyActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) mmyActionMenuItem.getActionView();
        // Removes the default width cap so the search field can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field ends this screen; returning false keeps the item
                // from collapsing first.
                finish();
                return false;
            }
        });
        // Expanded at once so the search field is open as soon as the menu appears.
        mmyActionMenuItem.expandActionView();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void searchNonstop(String currentQuery) {
        // Only the fragment of the current tab is searched; any other position reaches neither.
        if (tabPosition == 0 && fragment_search_mp3 != null) {
            fragment_search_mp3.searchNonStop(currentQuery);
        }
        if (tabPosition == 1) {
            fragment_search_video.searchNonStop(currentQuery);
        }
    }

    public void searchAll(String currentQuery) {
        // Same routing as searchNonstop, but calls each fragment's searchAll.
        if (tabPosition == 0 && fragment_search_mp3 != null) {
            fragment_search_mp3.searchAll(currentQuery);
        }
        if (tabPosition == 1) {
            fragment_search_video.searchAll(currentQuery);
        }
    }
}
