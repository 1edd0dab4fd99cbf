package com.cysalia.musicfree;

import static com.cysalia.musicfree.ScreenHelpers.findList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.cysalia.musicfree.Activity.HomeActivity;
import com.cysalia.musicfree.Activity.MainActivity;
import com.cysalia.musicfree.Activity.SettingActivity;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.YoutubeData;
import com.cysalia.musicfree.adapter.Adapter_MPlaylist;
import com.cysalia.musicfree.stubs.MediaLibraryProvider;
import com.cysalia.musicfree.utils.PreferencesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.TrackVideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Static, so the server started by the first setUp serves every later test in the class.
     */
    private static TrackVideoApiServer server;

    private Application app;
    /**
     * The last HomeActivity built by launchHome. It is kept so the next launch, or tearDown, can
     * destroy it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = TrackVideoApiServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        // AppService lives for the whole test process: start every test from a fresh launch.
        AppService service = AppService.getInstance();
        // Theme 0 matches the dark label and the dark primary colour the theme test expects on
        // first launch.
        service.APP_THEME = 0;
        service.isNeedToReStartActivity = false;
        service.isNeedToReloadPlaylist = false;
        service.trackApiV2Url = server.baseUrl() + "/";
        service.trackApiV1Url = server.baseUrl() + "/";
        service.youtubeRootUrl = server.baseUrl() + "/";
        // The YouTube client is built once per process, maybe by another test class: rebuild it.
        ReflectionHelpers.setStaticField(YoutubeData.class, "youtube", null);
        // Android's part: the device library and the store's billing service.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaLibraryProvider.AUTHORITY);
        InAppBillingServiceStandIn.register(app);
    }

    @After
    public void tearDown() {
        // Null unless the test called launchHome.
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void settingsOpensFromTheLibraryDrawerAndBackClosesIt() {
        ActivityController<MainActivity> main = openLibrary();
        ActivityController<SettingActivity> settings = openSettings(main);

        settings.get().findViewById(R.id.btnGoBack).performClick();

        // The back arrow only asks the activity to finish. isFinishing shows that request without
        // the test driving the rest of the lifecycle.
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void pickedThemeLabelsSettingsAndRestartsTheLibraryInIt() {
        ActivityController<MainActivity> main = openLibrary();
        // The library starts dark because setUp reset APP_THEME to 0.
        assertEquals(color(R.color.dark_primary), primaryColor(main.get()));

        ActivityController<SettingActivity> settings = openSettings(main);
        assertEquals(app.getString(R.string.dark_theme), themeLabel(settings));
        // The label on the settings screen changes as soon as a theme is picked, before any return
        // to the library.
        pickTheme(settings, R.id.textViewLightTheme);
        assertEquals(app.getString(R.string.light_theme), themeLabel(settings));
        main = goBack(settings, main);
        // The library shows the light primary colour only after goBack has resumed it and let the
        // restart run.
        assertEquals(color(R.color.light_primary), primaryColor(main.get()));

        settings = openSettings(main);
        pickTheme(settings, R.id.textViewDarkTheme);
        assertEquals(app.getString(R.string.dark_theme), themeLabel(settings));
        main = goBack(settings, main);
        assertEquals(color(R.color.dark_primary), primaryColor(main.get()));
    }

    @Test
    public void checkboxesKeepTheirStateAndThePlaylistsTabFollowsTheAutoPlaylistOne() {
        ActivityController<MainActivity> main = openLibrary();
        // Counted while both boxes are still checked, as the next assertions confirm, so later
        // counts compare against the full tab.
        int rowsWithAuto = playlistRows(main.get());

        ActivityController<SettingActivity> settings = openSettings(main);
        assertTrue(checkBox(settings, R.id.checkbox_allow_video_suggestion).isChecked());
        assertTrue(checkBox(settings, R.id.checkbox_allow_show_playlist).isChecked());
        checkBox(settings, R.id.checkbox_allow_video_suggestion).performClick();
        checkBox(settings, R.id.checkbox_allow_show_playlist).performClick();
        main = goBack(settings, main);
        // Unchecking the auto-playlist box removes 3 rows; for example, 5 rows become 2. The
        // video-suggestion box is cleared at the same time.
        assertEquals(rowsWithAuto - 3, playlistRows(main.get()));

        settings = openSettings(main);
        assertFalse(checkBox(settings, R.id.checkbox_allow_video_suggestion).isChecked());
        assertFalse(checkBox(settings, R.id.checkbox_allow_show_playlist).isChecked());
        checkBox(settings, R.id.checkbox_allow_show_playlist).performClick();
        main = goBack(settings, main);
        // Re-checking only the auto-playlist box brings back the full count while video suggestion
        // stays off. The tab therefore depends on the auto-playlist box alone.
        assertEquals(rowsWithAuto, playlistRows(main.get()));
    }

    @Test
    public void afterTheThemeRestartTheAutoPlaylistCheckboxStillChangesThePlaylistsTab() {
        ActivityController<MainActivity> main = openLibrary();
        int rowsWithAuto = playlistRows(main.get());
        ActivityController<SettingActivity> settings = openSettings(main);
        // Picking a theme first makes the next return restart the library. The checkbox change
        // that follows must still reach the restarted screen.
        pickTheme(settings, R.id.textViewLightTheme);
        main = goBack(settings, main);

        settings = openSettings(main);
        checkBox(settings, R.id.checkbox_allow_show_playlist).performClick();
        main = goBack(settings, main);
        assertEquals(rowsWithAuto - 3, playlistRows(main.get()));
    }

    @Test
    public void removeAdsEndsInTheBillingErrorAndAdsStayOn() {
        // Settings is built directly, without the library screen, since only the purchase path is
        // under test.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        idle();

        settings.get().findViewById(R.id.btnRemoveAds).performClick();
        idle();

        assertEquals("fail to process purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesUtility.getInstance(app).fullUnlocked());
    }

    @Test
    public void rateDialogShowsOnTheFourthToSixthLaunchOnly() {
        // Seven launches in a row; index i is launch i+1. True at indices 3 to 5 means only the
        // fourth, fifth and sixth launches show the dialog.
        boolean[] shown = new boolean[7];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = launchHome() != null;
        }
        assertArrayEquals(new boolean[]{false, false, false, true, true, true, false}, shown);
    }

    @Test
    public void decliningTheRateDialogStopsIt() {
        // Set as if three launches had already happened, so the next launch shows the dialog.
        PreferencesUtility.getInstance(app).setLaughCount(3);
        launchHome().getActionButton(DialogAction.NEGATIVE).performClick();

        // Without the decline, this next launch would show the dialog again, as the seven-launch
        // test shows.
        assertNull(launchHome());
    }

    @Test
    public void ratingOpensTheStorePageAndStopsTheRateDialog() {
        PreferencesUtility.getInstance(app).setLaughCount(3);
        launchHome().getActionButton(DialogAction.POSITIVE).performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertNull(launchHome());
    }

    private ActivityController<MainActivity> openLibrary() {
        // Grants the older storage read permission and the media-audio one, given by its string
        // name, so the library loads without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** Taps the drawer's settings item and brings up the screen it starts, as Android would. */
    private ActivityController<SettingActivity> openSettings(ActivityController<MainActivity> main) {
        NavigationView drawer = (NavigationView) main.get().findViewById(R.id.nav_view);
        // Runs the menu item's action as a tap would. Robolectric only records the started intent
        // and does not launch it, so the activity is built by hand below.
        drawer.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // The order Android uses: the old screen pauses, the new one is created and resumed, then
        // the old one stops.
        main.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, started).setup();
        main.stop();
        idle();
        return settings;
    }

    /** Back arrow on Settings, then the library screen resumes (and restarts itself if flagged). */
    private ActivityController<MainActivity> goBack(ActivityController<SettingActivity> settings,
                                                    ActivityController<MainActivity> main) {
        settings.get().findViewById(R.id.btnGoBack).performClick();
        assertTrue(settings.get().isFinishing());
        // The reverse on return: settings pauses, the library restarts and resumes, then settings
        // stops and is destroyed.
        settings.pause();
        main.restart().resume();
        settings.stop().destroy();
        idle();
        // the library screen polls its bottom bar every 100 ms; that poll reloads the playlists
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    private void pickTheme(ActivityController<SettingActivity> settings, int choice) {
        settings.get().findViewById(R.id.ln_theme_selector).performClick();
        // The latest dialog is the theme chooser that the row click just opened. choice is the id
        // of one of its options.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        idle();
    }

    /** One launch of the home screen; returns the rate dialog it shows, or null. */
    private MaterialDialog launchHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        // Remembered so that a dialog left over from an earlier launch is not taken for one this
        // launch showed.
        Dialog before = ShadowDialog.getLatestDialog();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null when no new dialog appeared, when the new one is not a MaterialDialog, or
        // when it is no longer showing.
        if (latest == before || !(latest instanceof MaterialDialog) || !latest.isShowing()) {
            return null;
        }
        MaterialDialog dialog = (MaterialDialog) latest;
        // Matching the title text excludes any other MaterialDialog the home screen might show.
        return app.getString(R.string.rate_title).equals(dialog.getTitleView().getText().toString()) ? dialog : null;
    }

    private static String themeLabel(ActivityController<SettingActivity> settings) {
        return ((TextView) settings.get().findViewById(R.id.textViewShowCurrentTheme)).getText().toString();
    }

    private static CheckBox checkBox(ActivityController<SettingActivity> settings, int id) {
        return (CheckBox) settings.get().findViewById(id);
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(app, colorRes);
    }

    private static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final colour value for
        // the activity's current theme.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** Rows of the playlists tab: the list whose adapter is the playlist adapter. */
    private static int playlistRows(Activity activity) {
        RecyclerView list = findList(activity.getWindow().getDecorView(), Adapter_MPlaylist.class);
        // A missing tab fails here with a clear assertion instead of a NullPointerException on the
        // next line.
        assertNotNull(list);
        return list.getAdapter().getItemCount();
    }

    private static void idle() {
        // Runs only tasks that are already due. Delayed tasks, such as the library's 100 ms poll,
        // need idleFor, as goBack uses.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
