/*
 * Drives the app's online screens under Robolectric: home, the online mp3 page, search, popular
 * videos and the video player, all against a local HTTP server on loopback. setUp starts that
 * server once per test JVM, points every AppService base URL at it and resets the shared
 * AppService state and the static YouTube client, so test order does not matter. Each test builds
 * an activity and waits until background loads fill its lists. It then checks row counts, titles,
 * the next started intent and the fields left on AppService. tearDown clears MusicPlayer's static
 * service so a binding made by one test never reaches the next.
 */
package com.cysalia.musicfree;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysalia.musicfree.Activity.HomeActivity;
import com.cysalia.musicfree.Activity.NowPlayingActivity;
import com.cysalia.musicfree.Activity.OnlineMp3Activity;
import com.cysalia.musicfree.Activity.PlayVideoActivity;
import com.cysalia.musicfree.Activity.PopularVideoMusicActivity;
import com.cysalia.musicfree.Activity.SearchableActivity;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.Dataloaders.SongLoader;
import com.cysalia.musicfree.stubs.MediaLibraryProvider;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.OnlineFragment.Fragment_Single_Video;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.providers.SearchSuggestionProvider;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;
import com.google.api.services.youtube.model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.TrackVideoApiServer;

import static com.cysalia.musicfree.ScreenHelpers.count;
import static com.cysalia.musicfree.ScreenHelpers.layout;
import static com.cysalia.musicfree.ScreenHelpers.shownPopupList;
import static com.cysalia.musicfree.ScreenHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online area against the track and video API stand-in (stubs/host), started here on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Static so one server serves every test in the class; started on port 0, so the OS picks a
     * free port and baseUrl() reports it.
     */
    private static TrackVideoApiServer server;
    /**
     * The AppService singleton, fetched again in each setUp; tests read and seed its shared fields
     * through it.
     */
    private AppService app;

    /**
     * Runs before every test. The server is started only when the static field is still null, and
     * all per-test AppService state is reset here.
     */
    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = TrackVideoApiServer.start(0);
        }
        app = AppService.getInstance();
        // All three roots get the same server address with a trailing slash, so every track and
        // video request lands on the loopback server.
        app.trackApiV2Url = server.baseUrl() + "/";
        app.trackApiV1Url = server.baseUrl() + "/";
        app.youtubeRootUrl = server.baseUrl() + "/";
        // The YouTube client is built once per process, maybe by another test class: rebuild it.
        ReflectionHelpers.setStaticField(YoutubeData.class, "youtube", null);
        // These AppService fields live on a process-wide singleton. Resetting them gives each test
        // an empty like list and video list, no current video, both navigation flags false and an
        // empty navigation query.
        app.itemcloudsYouHaveLiked = new ArrayList<>();
        app.listPlayingVideo = new ArrayList<>();
        app.playingVideo = null;
        app.isNeedToNavigation = false;
        app.isInGlobalCategory = false;
        app.navigationQuery = "";
    }

    /**
     * Runs after every test.
     */
    @After
    public void tearDown() {
        // MusicPlayer holds its service connection in a static field. Nulling it stops a service
        // bound in one test from answering calls in the next.
        MusicPlayer.mService = null;
    }

    /** The music service as the system would run it, answering the activities' binds. */
    private void startMusicService() {
        // Every data source reports a 200000 ms duration and zero preparation delay, so streams
        // prepare at once in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        android.app.Application a = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder is registered for the MusicService
        // component, so any bindService for that component returns this binder.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(a).setComponentNameAndServiceForBindService(new ComponentName(a, MusicService.class),
                service.onBind(new Intent(a, MusicService.class)));
    }

    // ------------------------------------------------------------------ helpers

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the tasks posted for that window; work
        // on other threads is left to waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lays the list out before the lookup, because findViewByPosition only finds rows that are
     * currently laid out; for far positions callers scroll first.
     */
    private static View row(RecyclerView rv, int i) {
        layout(rv);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls to each position before reading it, so rows past the first screen get bound. Titles
     * come back in adapter order, and the list is empty when the list has no items.
     */
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) {
            rv.scrollToPosition(i);
            out.add(text(row(rv, i), R.id.item_cloud_txt_title));
        }
        return out;
    }

    /** Taps the item with this title in the popup menu that is showing. */
    private static void tapPopupItem(String title) {
        // Matches the exact menu title and clicks the first hit, then idles 200 ms so the click's
        // posted work runs. If no item matches, an AssertionError naming the title fails the test.
        ListView list = shownPopupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                idle(200);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Returns the showing popup's titles in adapter order; used to check which choice (for example
     * Like or Unlike) a row offers.
     */
    private static List<String> popupTitles() {
        ListView list = shownPopupList();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return out;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so successive calls in one test each
     * check a separate launch.
     */
    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns a home screen that has seen a connectivity broadcast, which gives its
     * network-dependent sections the chance to load.
     */
    private HomeActivity homeOnline() throws Exception {
        // setup() runs create through resume, so receivers are registered before the broadcast
        // below is sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A phone delivers this sticky broadcast on registration; here it is sent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return home;
    }

    /**
     * Lays the pager out so its fragments have views, then returns the recycler_mp3 list of the
     * page at index. Tests use 0 for the trending tab and 1 for the top tab.
     */
    private RecyclerView tab(OnlineMp3Activity page, int index) {
        ViewPager pager = page.findViewById(R.id.pager);
        layout(pager);
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return f.getView().findViewById(R.id.recycler_mp3);
    }

    /**
     * Sets the global-category flag before building the page, as the home page's More links and
     * drawer item leave it (moreAndDrawerOpenOnlineMp3Page checks this).
     */
    private OnlineMp3Activity onlinePage() {
        app.isInGlobalCategory = true;
        return Robolectric.buildActivity(OnlineMp3Activity.class).setup().get();
    }

    // ------------------------------------------------------------------ 1. Home

    @Test
    public void homeLoadsChartsVideoPagerAndRecommendationsOnceOnline() throws Exception {
        // Seeds the recent playlist with one track. The You Might Like list then shows exactly
        // that track, and every recommendation is by its artist.
        ArrayList<ItemCloud> last = new ArrayList<>();
        last.add(new ItemCloud("Paper Lanterns", "Marta Veil", "", "http://x/tracks/102/stream", "1", "1"));
        PreferencesUtility.getInstance(RuntimeEnvironment.getApplication())
                .saveRecentPlaylist(MusicPlayer.createStringForSentPlaylist(last));
        final HomeActivity home = homeOnline();
        final RecyclerView trending = home.findViewById(R.id.recyclerView_New_Track);
        final RecyclerView top = home.findViewById(R.id.recyclerView_Top_Track);
        final RecyclerView recommended = home.findViewById(R.id.recyclerView_Recomment_Track);
        final RecyclerView mightLike = home.findViewById(R.id.recyclerView_YouMightLike);
        final ViewPager pager = home.findViewById(R.id.pager);
        // Waits for all four lists and the video pager's adapter, since each section loads on its
        // own.
        waitFor("home sections", () -> count(trending) > 0 && count(top) > 0 && count(recommended) > 0
                && count(mightLike) > 0 && pager.getAdapter() != null);

        // Ten of each chart were asked for; two titles of each are filtered out.
        assertEquals(8, count(top));
        // The top chart keeps its order after filtering: the first of the eight shown is checked.
        assertEquals("Summer Heat", titles(top).get(0));
        assertEquals(8, count(trending));
        // The video pager also shows eight pages.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeLayoutRecommentTrack).getVisibility());
        // Every recommended row carries the seeded track's artist, not just the first one.
        for (int i = 0; i < count(recommended); i++) {
            assertEquals("Marta Veil", text(row(recommended, i), R.id.item_cloud_txt_author));
        }
        assertEquals(Collections.singletonList("Paper Lanterns"), titles(mightLike));
    }

    @Test
    public void homeWithoutRecentTrackKeepsRecommendationsHidden() throws Exception {
        final HomeActivity home = homeOnline();
        final RecyclerView top = home.findViewById(R.id.recyclerView_Top_Track);
        waitFor("top chart", () -> count(top) > 0);
        assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutRecommentTrack).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutYouMightLike).getVisibility());
    }

    @Test
    public void homeWithoutNetworkShowsOfflineToast() throws Exception {
        // A null active network makes the device look offline to the home screen.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = homeOnline();
        // Gives the home screen time to post its toast. The expected text is the offline message,
        // and the top chart stays empty.
        idle(500);
        assertEquals("Không có mạng, vui lòng kiểm tra kết nối!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count((RecyclerView) home.findViewById(R.id.recyclerView_Top_Track)));
    }

    // ------------------------------------------------------------------ 2. Online mp3 page

    @Test
    public void moreAndDrawerOpenOnlineMp3Page() throws Exception {
        // Built without the connectivity broadcast, because only navigation is checked here. Each
        // tap is followed by an idle, and nextStarted consumes one intent per launch.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.txtMoreHotTrack).performClick();
        idle(300);
        assertEquals(OnlineMp3Activity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.txtMoreTopTrack).performClick();
        idle(300);
        assertEquals(OnlineMp3Activity.class.getName(), nextStarted(home).getComponent().getClassName());
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_nhac_ngoai));
        idle(300);
        assertEquals(OnlineMp3Activity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Choosing the drawer item leaves the global-category flag set on AppService.
        assertTrue(app.isInGlobalCategory);
    }

    @Test
    public void onlineMp3PageListsTrendingAndTopTracks() throws Exception {
        // Both tabs load separately, so the test waits for both to fill.
        OnlineMp3Activity page = onlinePage();
        final RecyclerView trending = tab(page, 0);
        final RecyclerView top = tab(page, 1);
        waitFor("both tabs", () -> count(trending) > 0 && count(top) > 0);
        // 26 in the catalogue; two titles are filtered out.
        assertEquals(24, count(trending));
        assertEquals(24, count(top));
        // Trending and top order the same catalogue differently; the first row of each is checked.
        assertEquals("Pixel Rain", titles(trending).get(0));
        assertEquals("Summer Heat", titles(top).get(0));
    }

    @Test
    public void onlineMp3GenreMenuChartsThatGenreOnBothTabs() throws Exception {
        // Picking a genre reloads both tabs and retitles the action bar.
        OnlineMp3Activity page = onlinePage();
        final RecyclerView trending = tab(page, 0);
        final RecyclerView top = tab(page, 1);
        waitFor("both tabs", () -> count(trending) > 0 && count(top) > 0);

        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_genre_rock, 0);
        // The rock genre holds three tracks. Both tabs show the same three in different orders,
        // each sorted by its own chart.
        waitFor("rock charts", () -> count(trending) == 3 && count(top) == 3);
        assertEquals("Rock", page.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Glass Harbour", "Ferry Song", "Harbour Lights"), titles(trending));
        assertEquals(Arrays.asList("Ferry Song", "Glass Harbour", "Harbour Lights"), titles(top));
    }

    @Test
    public void onlineMp3PageDoesTheNavigationAnAdLeftPending() {
        // A track tap that showed an interstitial sets the flag; the page resumes when the ad closes.
        app.isNeedToNavigation = true;
        // Building the page with the flag set consumes it and launches Now Playing straight away.
        OnlineMp3Activity page = onlinePage();
        assertFalse(app.isNeedToNavigation);
        assertEquals(NowPlayingActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 3. Tracks

    @Test
    public void tapTrackStreamsItAndOpensNowPlaying() throws Exception {
        // The service must be bound before a tap can stream anything.
        startMusicService();
        OnlineMp3Activity page = onlinePage();
        final RecyclerView top = tab(page, 1);
        waitFor("top tab", () -> count(top) > 0);
        // Row 1 of the top tab is the second chart entry, "Pixel Rain".
        row(top, 1).performClick();
        assertEquals(NowPlayingActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        waitFor("stream", () -> "Pixel Rain".equals(MusicPlayer.getTrackName()));
        // The whole 24-track top chart becomes the streaming playlist, not just the tapped track.
        assertEquals(24, MusicPlayer.getStreamingPlaylist().size());
        // The stream URL the parser built is served as audio.
        HttpURLConnection c = (HttpURLConnection) new URL(MusicPlayer.getStreamingPlaylist().get(1).getId()).openConnection();
        // Fetching the built stream URL from the server must give HTTP 200 with an audio/wav
        // content type.
        assertEquals(200, c.getResponseCode());
        assertEquals("audio/wav", c.getContentType());
        c.disconnect();
    }

    @Test
    public void trackMenuPlaysQueuesNextAndAppends() throws Exception {
        // Plays one track from its menu, then uses Play next and Add to queue on others, checking
        // where each lands in the streaming playlist.
        startMusicService();
        OnlineMp3Activity page = onlinePage();
        final RecyclerView top = tab(page, 1);
        waitFor("top tab", () -> count(top) > 0);
        List<String> titles = titles(top);
        row(top, 2).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Play");
        assertEquals(NowPlayingActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        // Play from the menu streams that row's title, the third in chart order.
        waitFor("stream", () -> titles.get(2).equals(MusicPlayer.getTrackName()));

        row(top, 5).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Play next");
        // Play next puts the chosen track right after the current queue position.
        assertEquals(titles.get(5), MusicPlayer.getStreamingPlaylist().get(MusicPlayer.getQueuePosition() + 1).getTitle());

        row(top, 7).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Add to queue");
        ArrayList<ItemCloud> queue = MusicPlayer.getStreamingPlaylist();
        // Worked size: 24 chart tracks, plus 1 inserted by Play next, plus 1 appended by Add to
        // queue, gives 26. Both additions grow the list.
        assertEquals(26, queue.size());
        assertEquals(titles.get(7), queue.get(queue.size() - 1).getTitle());
    }

    @Test
    public void likeFromChartsThenUnlikeFromAFreshList() throws Exception {
        OnlineMp3Activity page = onlinePage();
        final RecyclerView top = tab(page, 1);
        waitFor("top tab", () -> count(top) > 0);
        row(top, 0).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Like");
        // The like is both persisted, read back through OriUtil, and mirrored in AppService's
        // in-memory list.
        assertEquals(1, OriUtil.getLikeItem(page).size());
        assertEquals("Summer Heat", app.itemcloudsYouHaveLiked.get(0).getTitle());

        // A second page parses the chart again: the same track, other String instances.
        OnlineMp3Activity again = onlinePage();
        final RecyclerView top2 = tab(again, 1);
        waitFor("top tab", () -> count(top2) > 0);
        row(top2, 0).findViewById(R.id.m_popupmenu).performClick();
        // Unlike can only be offered if the like check compares values, because this row's strings
        // are new instances.
        assertTrue(popupTitles().contains("Unlike"));
        tapPopupItem("Unlike");
        assertEquals(0, OriUtil.getLikeItem(again).size());
        // Unlike clears both the persisted likes and the in-memory list.
        assertEquals(0, app.itemcloudsYouHaveLiked.size());
    }

    @Test
    public void likedTracksShowInHomeLikedSectionAndPlayFromIt() throws Exception {
        startMusicService();
        // The like is added directly, with server URLs for art and stream, so that playing it from
        // home reaches the loopback server.
        OriUtil.addLike(RuntimeEnvironment.getApplication(),
                new ItemCloud("Ferry Song", "The Night Ferries", server.baseUrl() + "/media/art1.png",
                        server.baseUrl() + "/tracks/121/stream?client_id=k", "700210", "14200"));
        final HomeActivity home = homeOnline();
        final RecyclerView liked = home.findViewById(R.id.recyclerView_Liked_Track);
        waitFor("liked section", () -> count(liked) > 0);
        // A stored like makes the Liked section visible with exactly that track; tapping it opens
        // Now Playing and streams it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeLayoutYouLikedTrack).getVisibility());
        assertEquals(Collections.singletonList("Ferry Song"), titles(liked));
        row(liked, 0).performClick();
        assertEquals(NowPlayingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        waitFor("stream", () -> "Ferry Song".equals(MusicPlayer.getTrackName()));
    }

    // ------------------------------------------------------------------ 4. Search

    private ActivityController<SearchableActivity> searchController(String query) {
        // Sets the activity up, then delivers an ACTION_SEARCH intent as a new intent and idles
        // 400 ms so the query handling runs.
        ActivityController<SearchableActivity> c = Robolectric.buildActivity(SearchableActivity.class).setup();
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        idle(400);
        return c;
    }

    private SearchableActivity search(String query) {
        return searchController(query).get();
    }

    /**
     * Tab 0 holds tracks in recycler_mp3 and tab 1 holds videos in recyclerView, so callers pass
     * both the tab and the list id.
     */
    private static RecyclerView searchList(SearchableActivity s, int tab, int id) {
        ViewPager pager = s.findViewById(R.id.pager);
        layout(pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(id);
    }

    @Test
    public void searchListsTracksAndVideosAndKeepsTheQuery() throws Exception {
        final SearchableActivity s = search("marta");
        final RecyclerView tracks = searchList(s, 0, R.id.recycler_mp3);
        waitFor("track results", () -> count(tracks) > 0);
        // The query matches six tracks, and the video tab later shows six videos.
        assertEquals(6, count(tracks));

        ((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView videos = searchList(s, 1, R.id.recyclerView);
        waitFor("video results", () -> count(videos) > 0);
        assertEquals(6, count(videos));

        // Queries the suggestion provider with the prefix "mar". The first suggestion is the full
        // earlier query, showing that search saved it.
        Cursor c = s.getContentResolver().query(
                Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{"mar"}, null);
        assertNotNull(c);
        assertTrue(c.moveToFirst());
        assertEquals("marta", c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
        c.close();
    }

    @Test
    public void searchWithNoMatchShowsEmptyTrackList() throws Exception {
        // Reuses one activity and one list. A second search that matches nothing must empty the
        // list rather than keep the earlier results.
        ActivityController<SearchableActivity> c = searchController("marta");
        final RecyclerView tracks = searchList(c.get(), 0, R.id.recycler_mp3);
        waitFor("track results", () -> count(tracks) > 0);
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "qwertyuiop"));
        idle(400);
        waitFor("empty result", () -> count(tracks) == 0);
    }

    // ------------------------------------------------------------------ 5. Popular videos

    @Test
    public void popularVideosLoadSwitchGenreAndOpenVideo() throws Exception {
        // The page opens with ten latest videos; choosing hip hop replaces them with that
        // playlist's four.
        PopularVideoMusicActivity p = Robolectric.buildActivity(PopularVideoMusicActivity.class).setup().get();
        final RecyclerView list = p.findViewById(R.id.recyclerView);
        waitFor("latest videos", () -> count(list) == 10);
        p.onOptionsItemSelected(((android.support.v7.widget.Toolbar) p.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_hiphop_video));
        waitFor("hip hop playlist", () -> count(list) == 4);
        assertEquals("Hip Hop", p.getSupportActionBar().getTitle().toString());
        View first = row(list, 0);
        // The first row shows the formatted duration and view count, not the raw API values.
        assertEquals("Brass On The Block (Official Video)", text(first, R.id.item_smalltube_txt_title));
        assertEquals("02:56", text(first, R.id.item_smalltube_txt_duration));
        assertEquals("22.1 M view", text(first, R.id.item_small_txt_totalview));
        // Tapping a row opens the player with that video as current and video type 1; a search row
        // gives 0 instead.
        first.performClick();
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(p).getComponent().getClassName());
        assertEquals("vSample0004", app.playingVideo.getId());
        assertEquals(1, app.getFlap_Type_Video());
    }

    @Test
    public void playlistInitAndFetchAgainGiveTheNextPage() throws Exception {
        // setup must run before a YoutubeData instance makes requests.
        YoutubeData.setup(RuntimeEnvironment.getApplication());
        YoutubeData data = new YoutubeData();
        data.inItRequestPlaylist("PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI", 15);
        assertEquals(15, data.getPlaylist().size());
        // Repeating the call for the same playlist continues from the next page. It returns the
        // remaining nine, starting at the sixteenth video.
        data.inItRequestPlaylist("PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI", 15);
        List<Video> second = data.getPlaylist();
        assertEquals(9, second.size());
        assertEquals("vSample0016", second.get(0).getId());
    }

    // ------------------------------------------------------------------ 6. Videos

    @Test
    public void homePagerPageOpensItsVideo() throws Exception {
        // Waits for the pager's adapter, then reads page 0, the first video.
        final HomeActivity home = homeOnline();
        final ViewPager pager = home.findViewById(R.id.pager);
        waitFor("video pager", () -> pager.getAdapter() != null);
        layout(pager);
        Fragment_Single_Video page = (Fragment_Single_Video) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals("Summer Heat (Official Video)", text(page.getView(), R.id.item_bigtube_txtTitle));
        page.getView().performClick();
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Tapping the page makes its video current and opens the player.
        assertEquals("vSample0020", app.playingVideo.getId());
        // The channel avatar comes from the channels request.
        assertEquals(server.baseUrl() + "/media/channel2.png", app.playingVideo.getAuthorThumbUrl());
        // The player's video list is filled with twelve videos.
        assertEquals(12, app.listPlayingVideo.size());
    }

    @Test
    public void searchVideoRowOpensTheVideoAsSingle() throws Exception {
        // Opens the first row of the video tab for a search; it plays as a single video (type 0).
        final SearchableActivity s = search("pixel");
        ((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView videos = searchList(s, 1, R.id.recyclerView);
        waitFor("video results", () -> count(videos) > 0);
        row(videos, 0).performClick();
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        assertEquals(0, app.getFlap_Type_Video());
        assertEquals("vSample0013", app.playingVideo.getId());
    }

    @Test
    public void nowPlayingVideoButtonOpensTheSongsVideo() throws Exception {
        // A local song ("Night Drive" by Pixel Garden) has no album art here: Now Playing finds its video.
        android.app.Application a = RuntimeEnvironment.getApplication();
        // Registers the media library provider at its authority and grants read access, so
        // SongLoader can list local songs.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaLibraryProvider.AUTHORITY);
        shadowOf(a).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_AUDIO");
        startMusicService();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Plays only the song titled "Night Drive", as a one-item list at position 0.
        for (M_Song song : SongLoader.getAllSongs(a)) {
            if (song.getTitle().equals("Night Drive")) {
                MusicPlayer.playAll(a, new long[]{song.getId()}, 0, -1, BoboUtils.IdType.NA, false);
            }
        }
        idle(100);
        assertEquals("Night Drive", MusicPlayer.getTrackName());
        final NowPlayingActivity now = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        final View button = now.findViewById(R.id.videoYoutube);
        // The video button stays hidden until the song's video is found; tapping it then plays
        // that video.
        waitFor("the song's video", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(now).getComponent().getClassName());
        assertEquals("vSample0008", app.playingVideo.getId());
    }

    /**
     * Builds a minimal video with an id, a title and a fixed author; every other field is left
     * unset.
     */
    private ItemTube video(String id, String title) {
        ItemTube t = new ItemTube();
        t.setId(id);
        t.setTitle(title);
        t.setAuthor("Marta Veil Official");
        return t;
    }

    @Test
    public void playerShowsPlaylistAndPlaysTappedVideo() throws Exception {
        // Seeds a three-video playlist with the first video as current and the playlist play type.
        app.listPlayingVideo.add(video("vSample0002", "Paper Lanterns"));
        app.listPlayingVideo.add(video("vSample0015", "Copper Skyline"));
        app.listPlayingVideo.add(video("vSample0020", "Summer Heat"));
        app.playingVideo = app.listPlayingVideo.get(0);
        app.setFlap_Type_Video(OriUtil.FLAG_PLAY_PLAYLIST);
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
        WebView web = player.findViewById(R.id.video_webview);
        // The web view loads the embed URL of the current video's id.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/embed/vSample0002"));
        ListView list = player.findViewById(R.id.video_list);
        assertEquals(3, list.getAdapter().getCount());
        // Tapping position 2 loads the third video's embed URL and shows its title.
        list.performItemClick(null, 2, 2);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/embed/vSample0020"));
        assertEquals("Summer Heat", ((TextView) player.findViewById(R.id.video_txt_title)).getText().toString());
    }

    @Test
    public void playerOfSingleVideoListsRelatedVideos() throws Exception {
        // In single-video mode there is no preset list; the player fills it with six related
        // videos from the server.
        app.playingVideo = video("vSample0002", "Paper Lanterns");
        app.setFlap_Type_Video(OriUtil.FLAG_PLAY_SINGLE_VIDEO);
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class).setup().get();
        final ListView list = player.findViewById(R.id.video_list);
        waitFor("related videos", () -> list.getAdapter().getCount() > 0);
        assertEquals(6, list.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ parser rules

    @Test
    public void chartParserDropsFilteredTitlesCaseSensitively() throws Exception {
        // Filtering is case-sensitive: two titles are dropped, while "XX Files Theme", whose
        // letters differ only in case, is kept.
        OnlineMp3Activity page = onlinePage();
        final RecyclerView top = tab(page, 1);
        waitFor("top tab", () -> count(top) > 0);
        List<String> titles = titles(top);
        assertFalse(titles.contains("Remixx Anthem"));
        assertFalse(titles.contains("Essex Morning"));
        assertTrue(titles.contains("XX Files Theme"));
    }

    @Test
    public void nullArtworkFallsBackToAvatarAndEmptyFieldsBecomeSpace() throws Exception {
        // Missing fields show as a single space. A null artwork URL falls back to the uploader's
        // avatar, seen through the liked item's thumbnail.
        OnlineMp3Activity page = onlinePage();
        final RecyclerView trending = tab(page, 0);
        waitFor("trending tab", () -> count(trending) > 0);
        List<String> titles = titles(trending);
        // "Low Tide Drums" has no likes_count; "Harbour Lights" has a null artwork_url.
        View lowTide = row(trending, titles.indexOf("Low Tide Drums"));
        assertEquals(" ", text(lowTide, R.id.item_cloud_txt_totalLiked));
        row(trending, titles.indexOf("Harbour Lights")).findViewById(R.id.m_popupmenu).performClick();
        tapPopupItem("Like");
        assertEquals(server.baseUrl() + "/media/user3.png", app.itemcloudsYouHaveLiked.get(0).getImageThumb_Url());
    }

    @Test
    public void oriUtilFormatsDurationViewsAndDate() {
        // getDuration turns an ISO-8601 duration into zero-padded mm:ss, or hh:mm:ss when there
        // are hours. splitViewcount leaves 999 as is and turns 1234567 into one decimal of
        // millions. splitDateTime keeps the date before the T.
        assertEquals("04:13", OriUtil.getDuration("PT4M13S"));
        assertEquals("01:02:03", OriUtil.getDuration("PT1H2M3S"));
        assertEquals("00:45", OriUtil.getDuration("PT45S"));
        assertEquals("999", OriUtil.splitViewcount("999"));
        assertEquals("1.2 M", OriUtil.splitViewcount("1234567"));
        assertEquals("2017-01-01", OriUtil.splitDateTime("2017-01-01T00:00:00Z"));
    }

    @Test
    public void durationWithoutSecondsPartIsStillItsLength() {
        // A duration with no seconds field still formats with 00 seconds, and one with only hours
        // gives 00 minutes and seconds.
        assertEquals("04:00", OriUtil.getDuration("PT4M"));
        assertEquals("01:00:00", OriUtil.getDuration("PT1H"));
    }
}
