package com.cysalia.musicfree.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.cysalia.musicfree.IBoBoService;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.MyService.MusicService;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;

/**
 * The sleep timer's alarm (set by Now Playing or the library drawer): playback pauses and the
 * timer is over.
 */
public class BoboAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IBoBoService service = MusicPlayer.mService;
        if (service == null) {
            // No screen is bound: reach the service if it still runs.
            service = IBoBoService.Stub.asInterface(peekService(context, new Intent(context, MusicService.class)));
        }
        if (service != null) {
            try {
                service.pause();
            } catch (RemoteException ignored) {
            }
        }
        AppService.getInstance().alarmState = OriUtil.STATE_OFF;
        PreferencesUtility.getInstance(context).setAlarmInterval(0);
        PreferencesUtility.getInstance(context).setTimeStartAlarm(0);
    }
}
