/*
 * Outcome of a permission request made through Bobo: granted or refused.
 */
package com.cysalia.musicfree.permissions;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
