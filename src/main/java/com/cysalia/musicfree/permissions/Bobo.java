package com.cysalia.musicfree.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permissions. Each request keeps its callback under its own request code until the
 * host activity forwards the result to onRequestPermissionsResult.
 */
public class Bobo {

    private static Context context;
    private static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    // FragmentActivity accepts only the lower 16 bits of a request code.
    private static int nextRequestCode = 100;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (checkPermission(permission)) {
            callback.permissionGranted();
            return;
        }
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode >= 0xffff ? 100 : nextRequestCode + 1;
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Calls permissionGranted when every result is granted, else permissionRefused (also when the
     * request was cancelled and no results came). Unknown request codes are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        if (callback == null) return;
        callbacks.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
