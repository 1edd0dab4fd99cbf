package com.cysalia.musicfree;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.stubs.MediaLibraryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.TrackVideoApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android's part and the app runs from its launcher with every
 * stand-in. Not a test (the normal run skips it); run with `mvn -B test -Dtest=AppStart`. It prints
 * the texts on the home screen and saves a picture of it as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The track and video APIs, on loopback, and the app's setting pointed at them.
        TrackVideoApiServer server = TrackVideoApiServer.start(0);
        AppService.getInstance().trackApiV2Url = server.baseUrl() + "/";
        AppService.getInstance().trackApiV1Url = server.baseUrl() + "/";
        AppService.getInstance().youtubeRootUrl = server.baseUrl() + "/";

        // What the phone has: its media library, the store's billing service, a media decoder.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaLibraryProvider.AUTHORITY);
        InAppBillingServiceStandIn.register(app);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));

        // The system runs the music service and answers the app's binds with it.
        Intent serviceIntent = new Intent(app, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(serviceIntent));

        // The user allows storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The launcher starts the activity that the manifest names for MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        // The network is there: a phone delivers this sticky broadcast on registration.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("---- " + launcher.getSimpleName() + " ----");
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
