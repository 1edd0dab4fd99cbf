/*
 * Robolectric tests of the Bobo permission helper. If the permission is already held, the callback
 * is answered at once with no system request. Otherwise Bobo asks the activity and later passes
 * each onRequestPermissionsResult to the callback whose request code matches.
 */
package com.cysalia.musicfree.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BoboTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** Records which callback method ran. */
    private static class Recorder implements PermissionCallback {
        String result;

        @Override
        public void permissionGranted() {
            result = "granted";
        }

        @Override
        public void permissionRefused() {
            result = "refused";
        }
    }

    @Before
    public void setUp() {
        // Bobo is initialised with the application before any request is made.
        Bobo.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachResultReachesTheCallbackOfItsOwnRequest() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        ShadowActivity shadow = shadowOf(activity);
        Bobo.askForPermission(activity, READ, first);
        // Each request's code is read from the shadow activity's latest request, so the two codes
        // can be told apart.
        int firstCode = shadow.getLastRequestedPermission().requestCode;
        Bobo.askForPermission(activity, READ, second);
        int secondCode = shadow.getLastRequestedPermission().requestCode;
        // Asking alone runs no callback; the answer comes only with the result.
        assertNull(first.result);

        // The results are delivered in reverse order, which shows that routing goes by request
        // code and not by the order of asking.
        Bobo.onRequestPermissionsResult(secondCode, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        Bobo.onRequestPermissionsResult(firstCode, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("granted", first.result);
        assertEquals("refused", second.result);
    }

    @Test
    public void alreadyGrantedPermissionAnswersAtOnceWithoutAsking() {
        shadowOf(app).grantPermissions(READ);
        Recorder callback = new Recorder();

        Bobo.askForPermission(activity, READ, callback);

        assertEquals("granted", callback.result);
        // Null means the activity made no system permission request at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
