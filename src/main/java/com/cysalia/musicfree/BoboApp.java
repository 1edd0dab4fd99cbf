/*
 * Application class for the app. It installs MultiDex when the base context is attached, then in
 * onCreate publishes itself as the static instance, initializes the global ImageLoader with the
 * default configuration, and calls Bobo.init. The low-memory and terminate callbacks only write
 * log lines.
 */
package com.cysalia.musicfree;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cysalia.musicfree.permissions.Bobo;

public class BoboApp extends MultiDexApplication {
    /**
     * Holds an instance built here until onCreate replaces it with the instance the system
     * created. Before that, getInstance returns the one built here.
     */
    private static BoboApp ourInstance = new BoboApp();

    public static BoboApp getInstance() {
        return ourInstance;
    }

    /**
     * ------------------------------------------------------------------------------------------
     * For MultiDex
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate and before any other class is loaded through
        // the application.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ourInstance = this;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // The singleton ImageLoader must be initialized before any displayImage call, such as the
        // album cover load.
        ImageLoader.getInstance().init(config);
        Bobo.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("ELEVEN On Low Memory", "The App On Low Memory");
    }

    @Override
    public void onTerminate() {
        // Only logs. It does not call super.onTerminate.
        Log.e("ELEVEN Killed", "The App Was Killed by on Low Memory");
    }

}
