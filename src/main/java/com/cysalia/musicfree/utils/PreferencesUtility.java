package com.cysalia.musicfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App settings and saved state in the default SharedPreferences. Where a getter and its setter
 * have different names they still share one key.
 */
public final class PreferencesUtility {

    private static final String THEME_SETTINGS = "theme_settings";
    private static final String SHOW_AUTO_PLAYLIST = "show_auto_playlist";
    private static final String FULL_UNLOCKED = "full_unlocked";
    private static final String LAUGH_COUNT = "laugh_count";
    private static final String RATE_SETTING = "rate_setting";
    private static final String FORCE_PAUSE = "force_pause";
    private static final String RECENT_STREAMING_TYPE = "recent_streaming_type";
    private static final String RECENT_POSITION = "recent_position";
    private static final String ALLOW_SHOW_SUGGESTION = "allow_show_suggestion";
    private static final String ALARM_INTERVAL = "alarm_interval";
    private static final String TIME_START_ALARM = "time_start_alarm";

    private static PreferencesUtility sInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesUtility(final Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Holds the application context; a new application (as in tests) gets a new instance. */
    public static PreferencesUtility getInstance(final Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PreferencesUtility(app);
        }
        return sInstance;
    }

    /** 0 dark, 1 light. */
    public int getThemeSettings() {
        return mPreferences.getInt(THEME_SETTINGS, OriUtil.DARK_THEME);
    }

    public void setThemSettings(int theme) {
        mPreferences.edit().putInt(THEME_SETTINGS, theme).apply();
    }

    public boolean showAutoPlaylist() {
        return mPreferences.getBoolean(SHOW_AUTO_PLAYLIST, true);
    }

    public void setToggleShowAutoPlaylist(boolean show) {
        mPreferences.edit().putBoolean(SHOW_AUTO_PLAYLIST, show).apply();
    }

    /** True once "remove ads" was bought. */
    public boolean fullUnlocked() {
        return mPreferences.getBoolean(FULL_UNLOCKED, false);
    }

    public void setFullUnlocked(boolean unlocked) {
        mPreferences.edit().putBoolean(FULL_UNLOCKED, unlocked).apply();
    }

    /** How many times HomeActivity was created. */
    public int getlaughCount() {
        return mPreferences.getInt(LAUGH_COUNT, 0);
    }

    public void setLaughCount(int count) {
        mPreferences.edit().putInt(LAUGH_COUNT, count).apply();
    }

    /** True once the user answered the rate dialog (rated or declined). */
    public boolean get_rate_setting() {
        return mPreferences.getBoolean(RATE_SETTING, false);
    }

    public void set_rate_setting(boolean done) {
        mPreferences.edit().putBoolean(RATE_SETTING, done).apply();
    }

    /** Set when HomeActivity is destroyed, cleared when it is created. */
    public boolean isForcePause() {
        return mPreferences.getBoolean(FORCE_PAUSE, false);
    }

    public void setForcePause(boolean forcePause) {
        mPreferences.edit().putBoolean(FORCE_PAUSE, forcePause).apply();
    }

    /** True for the streaming queue, false for the local library. */
    public boolean getRecentStreamingType() {
        return mPreferences.getBoolean(RECENT_STREAMING_TYPE, true);
    }

    public void saveRecentStreamingType(boolean isStreaming) {
        mPreferences.edit().putBoolean(RECENT_STREAMING_TYPE, isStreaming).apply();
    }

    /** The last streaming queue as one string, "" when none was saved. */
    public String getRecentPlaylist() {
        return mPreferences.getString(OriUtil.KEY_RECENT_PLAYLIST, "");
    }

    public void saveRecentPlaylist(String playlist) {
        mPreferences.edit().putString(OriUtil.KEY_RECENT_PLAYLIST, playlist).apply();
    }

    public int getRecentPosition() {
        return mPreferences.getInt(RECENT_POSITION, 0);
    }

    public void saveRecentPosition(int position) {
        mPreferences.edit().putInt(RECENT_POSITION, position).apply();
    }

    public boolean isAllowShowSuggestion() {
        return mPreferences.getBoolean(ALLOW_SHOW_SUGGESTION, true);
    }

    public void setAllowShowSuggestion(boolean allow) {
        mPreferences.edit().putBoolean(ALLOW_SHOW_SUGGESTION, allow).apply();
    }

    /** Sleep timer length in ms, 0 when no timer runs. */
    public long getAlarmInterval() {
        return mPreferences.getLong(ALARM_INTERVAL, 0);
    }

    public void setAlarmInterval(long interval) {
        mPreferences.edit().putLong(ALARM_INTERVAL, interval).apply();
    }

    /** Sleep timer start, epoch ms, 0 when no timer runs. */
    public long getTimeStartAlarm() {
        return mPreferences.getLong(TIME_START_ALARM, 0);
    }

    public void setTimeStartAlarm(long time) {
        mPreferences.edit().putLong(TIME_START_ALARM, time).apply();
    }
}
