/*
 * Checks the app's preference wrapper: the values a fresh install returns, and that each setter's
 * value comes back through a second getInstance call even where the setter and getter names
 * differ.
 */
package com.cysalia.musicfree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallGivesTheDefaultsCallersRelyOn() {
        // Robolectric gives each test a fresh application, so nothing written by the other test is
        // seen here.
        PreferencesUtility prefs = PreferencesUtility.getInstance(context);
        assertFalse(prefs.get_rate_setting());
        assertEquals(0, prefs.getlaughCount());
        // An unset recent playlist reads as an empty string, not null.
        assertEquals("", prefs.getRecentPlaylist());
        assertEquals(0, prefs.getThemeSettings());
        assertFalse(prefs.fullUnlocked());
        assertTrue(prefs.showAutoPlaylist());
        assertTrue(prefs.getRecentStreamingType());
    }

    @Test
    public void gettersReadWhatTheirDifferentlyNamedSettersWrote() {
        PreferencesUtility prefs = PreferencesUtility.getInstance(context);
        prefs.setThemSettings(1);
        prefs.setToggleShowAutoPlaylist(false);
        prefs.setFullUnlocked(true);
        prefs.setLaughCount(4);
        prefs.saveRecentStreamingType(false);
        prefs.saveRecentPlaylist("queue");

        // Values are read back through a second getInstance call, not through the object that
        // wrote them.
        PreferencesUtility again = PreferencesUtility.getInstance(context);
        assertEquals(1, again.getThemeSettings());
        assertFalse(again.showAutoPlaylist());
        assertTrue(again.fullUnlocked());
        assertEquals(4, again.getlaughCount());
        assertFalse(again.getRecentStreamingType());
        assertEquals("queue", again.getRecentPlaylist());
    }
}
