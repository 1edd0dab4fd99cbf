/*
 * Holds shared session state for the whole app in one eagerly created singleton: flags, current
 * IDs, detail names, song and folder lists, and liked items. The fields are public and
 * unsynchronized, so callers read and write them directly. Its helpers answer favourite and song
 * lookups by ID, and count songs per folder path. They also register a song as the default
 * ringtone through MediaStore, sending the user to the write-settings screen first when that is
 * needed. An interstitial ad must be set up with inItAds before showAds, which shows it only once
 * it has loaded.
 */
package com.cysalia.musicfree.MyService;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cysalia.musicfree.MyMusicViewModel.M_Folder;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyMusicViewModel.PreloadData;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * In this service, we set a lot variable to use as session central to share to everywhere in App.
 */

public class AppService {

    public boolean isStreamingMusic = true;
    public boolean isFirstOpen = true;
    public int activitySearch_OpenCount=0;
    public int laughtCount = 0;
    public int openCount=-1;
    public boolean isNeedToNavigationPlayVideo = false;
    public boolean isNeedToNavigation = false;
    public boolean isInGlobalCategory = false;
    public boolean isNeedToReloadLiked = false;
    /**
     * To reload data
     */
    public boolean isNeedToReloadAllSong = false;
    /**
     * Together with the flags around it, these are raised all at once by enableReloadData.
     */
    public boolean isNeedToReloadlAlbum = false;
    public boolean isNeedToReloadArtist = false;
    public boolean isNeedToReloadGenres = false;
    public boolean isNeedToReloadPlaylist = false;
    public boolean isNeedToReloadFolder = false;
    public ArrayList<ItemCloud> itemcloudsYouHaveLiked = new ArrayList<>();
    public boolean isUserTouch = false;
    public  String navigationQuery="";
    public boolean isNeedToReStartActivity = false;
    public long currentAudioId = 0;
    public long currentAudioIdPlayingQueue=0;
    public String currentAudioIdPlayingQueueStream="";
    public ArrayList<PreloadData> preloadDataArrayList = new ArrayList<>();
    public ArrayList<ItemTube> listPlayingVideo = new ArrayList<>();
    
    public ItemTube playingVideo;
    public int alarmState = OriUtil.STATE_OFF;
    public long interval = 0;
    public int APP_THEME = 0;
    public Drawable defaultDrawable;
    public Bitmap defaultBitmap;
    /**
     * Filled through addPathFile with one entry per distinct folder path.
     */
    public ArrayList<M_Folder> folders = new ArrayList<>();
    /**
     * Searched linearly by findSongById and setRingToneBaseSongId.
     */
    public ArrayList<M_Song> allSongs =new ArrayList<>();

    public long albumDetailId;
    public long artistDetailId;
    public long genresDetailId;
    public long playlistDetailId;

    public String artistName;
    public String albumName;
    public String genresName;
    public String playlistName;
    public String folderName;
    public String folderPath;
    

    private static AppService ourInstance = new AppService();
    public long timeStartAlarm;
    public PendingIntent pendingIntent;
    public String apiKey = "YOUR_API_KEY";
    // Where the track API (charts: v2, search: v1) and the YouTube client are reached; each ends with "/".
    public String trackApiV2Url = "https://api-v2.soundcloud.com/";
    public String trackApiV1Url = "http://api.soundcloud.com/";
    public String youtubeRootUrl = "https://www.googleapis.com/";

    /**
     * Returns the single instance made when the class loads; the private constructor stops any
     * other being created.
     */
    public static AppService getInstance() {
        return ourInstance;
    }

    private AppService() {
    }

    /**
     * Linear scan comparing IDs with equals rather than object identity, so a different ItemCloud
     * with the same ID counts as liked; an empty list gives false.
     */
    public boolean isInFavoriteList(ItemCloud itemCloud) {
        if (itemcloudsYouHaveLiked.size() != 0) {
            for (int i = 0; i < itemcloudsYouHaveLiked.size(); i++) {
                if (itemcloudsYouHaveLiked.get(i).getId().equals(itemCloud.getId())) return true;
            }
            return false;
        } else return false;
    }

    /**
     * Raises every library reload flag; isNeedToReloadLiked is left unchanged.
     */
    public void enableReloadData() {
        isNeedToReloadAllSong = true;
        isNeedToReloadlAlbum = true;
        isNeedToReloadArtist = true;
        isNeedToReloadGenres = true;
        isNeedToReloadPlaylist = true;
        isNeedToReloadFolder = true;

    }

    public int getFlap_Type_Video() {
        return flap_Type_Video;
    }

    public void setFlap_Type_Video(int flap_Type_Video) {
        this.flap_Type_Video = flap_Type_Video;
    }

    private int flap_Type_Video;

    public int flap_Playlist_Type;

    // Quản lý danh sách các folder path của file nhạc được tìm thấy
    public void addPathFile(String folderName, String folderPath) {
        // Matches by path only, so the name passed on later calls is ignored. For example, a first
        // call for a path adds a folder with count 1, and a second call for the same path raises
        // it to 2.
        boolean isPathExist = false;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getPath().equals(folderPath)) {
                isPathExist = true;
                folders.get(i).increaseTotolSong();
            }
        }
        if (isPathExist == false) {
            folders.add(new M_Folder(folderName, folderPath));
        }
    }

    /**
     * Returns the first song whose ID matches with ==, or null when none matches or the list is
     * null.
     */
    public M_Song findSongById(long id) {
        if (allSongs != null) {
            for (int i = 0; i < allSongs.size(); i++) {
                if (allSongs.get(i).getId() == id) {
                    return allSongs.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds a MediaStore row for the song's file marked as a ringtone only, registers it and
     * makes it the default ringtone.
     */
    public static void setRingTone(Activity context, M_Song song) {
        File file = new File(song.getFilePath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtistName());
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

//Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Deleting any row that already has this DATA path means the insert below cannot leave two
        // entries for the same file.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

        Uri newUri = context.getContentResolver().insert(uri, values);
        try {
            // Any Throwable from setting the default ringtone, such as a SecurityException without
            // write-settings access, is printed and not rethrown.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    long id;
    Activity context;
    private InterstitialAd mInterstitialAd;

    /**
     * Acts only when BoboUtils.isMarshmallow() is true. Without write-settings access it shows a
     * toast and opens the system screen for this package. With access it sets the ringtone at
     * once.
     */
    public void checkSettingPermission(Activity _context, long _id) {
        id = _id;
        context = _context;
        if (BoboUtils.isMarshmallow()) {
            if (!Settings.System.canWrite(_context)) {
                Toast.makeText(_context, _context.getString(R.string.grant_setting_permisstion), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + _context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(intent);
            } else {
                setRingToneBaseSongId(_context, _id);
            }
        }

    }

    /**
     * The loop has no break, so if several songs share the ID the last one is used; with no match
     * nothing happens.
     */
    public void setRingToneBaseSongId(Activity context, long id) {
        boolean isHave = false;
        int pos = 0;
        if (allSongs != null) {

            for (int i = 0; i < allSongs.size(); i++) {
                if (allSongs.get(i).getId() == id) {
                    isHave = true;
                    pos = i;
                }
            }
        }
        if (isHave) {
            setRingTone(context, allSongs.get(pos));
        }
    }



    /**
     * The ad unit depends on whether the stored launch count is exactly 1. Closing an ad requests
     * the next one, and a failed load only sets isAdsFailToLoaded.
     */
    public void inItAds(final Context context) {
        mInterstitialAd = new InterstitialAd(context);
        if (PreferencesUtility.getInstance(context).getlaughCount() == 1) {
            mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_1");
        } else {
            mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_2");
        }

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial(context);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isAdsFailToLoaded = true;
            }
        });
        requestNewInterstitial(context);
    }

    /**
     * False before inItAds has created the ad and while a load is still pending.
     */
    public boolean checkInterstitialAdLoaded() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Once fullUnlocked is true no request is made, so isLoaded stays false and showAds shows
     * nothing.
     */
    private void requestNewInterstitial(Context context) {
        if (!PreferencesUtility.getInstance(context).fullUnlocked()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Counts only ads that were actually shown by showAds.
     */
    public int countShow = 0;
    public boolean isAdsFailToLoaded = false;

    public void showAds() {
        // Requires inItAds to have run first, since mInterstitialAd is dereferenced without a null
        // check.
        if (mInterstitialAd.isLoaded()) {
            countShow++;
            mInterstitialAd.show();
        }
    }
}
