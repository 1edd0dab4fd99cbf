/*
 * Checks the app's formatting helpers. Seconds show as m:ss below one hour and as h:mm:ss from
 * 3600 on, and labels take the plural form that matches the count.
 */
package com.cysalia.musicfree.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cysalia.musicfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoboUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shortTimeStringAddsHoursOnlyFromOneHourOn() {
        assertEquals("0:00", BoboUtils.makeShortTimeString(context, 0));
        assertEquals("1:05", BoboUtils.makeShortTimeString(context, 65));
        assertEquals("59:59", BoboUtils.makeShortTimeString(context, 3599));
        // 3725 s is 1 h, 2 min and 5 s, so the hours field appears.
        assertEquals("1:02:05", BoboUtils.makeShortTimeString(context, 3725));
    }

    @Test
    public void labelUsesThePluralForTheCount() {
        assertEquals("1 song", BoboUtils.makeLabel(context, R.plurals.Nsongs, 1));
        assertEquals("3 albums", BoboUtils.makeLabel(context, R.plurals.Nalbums, 3));
    }
}
