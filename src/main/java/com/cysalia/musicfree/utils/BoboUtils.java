/*
 * Static helpers for the library screens: API-level checks, MediaStore album-art and track URIs,
 * time and plural labels, and the dialogs and intents for the equalizer, sharing, deleting tracks,
 * leaving a playlist and rating the app. Every delete dialog funnels into one private dialog. On
 * confirm, that dialog deletes the tracks from MediaStore and disk, flags AppService to reload
 * data, and then removes the caller's row through the adapter passed in. Nothing here keeps state
 * beyond one constant.
 */
package com.cysalia.musicfree.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_Artist_Detail;
import com.cysalia.musicfree.adapter.Adapter_MArtist;
import com.cysalia.musicfree.adapter.Adapter_MGenres;
import com.cysalia.musicfree.adapter.Adapter_MSong;
import com.cysalia.musicfree.adapter.Adapter_Song_Sort;

import java.io.File;

public class BoboUtils {

    public enum IdType {
        NA
    }

    /**
     * Request code for the effects panel; its result returns to the calling activity's
     * onActivityResult under this code.
     */
    private static final int REQUEST_EQUALIZER = 666;

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isKikat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on: 65 gives "1:05", 3725 gives "1:02:05".
     */
    public static String makeShortTimeString(final Context context, long secs) {
        long hours = secs / 3600;
        // The remainder comes first, then the division: 4000 gives hours 1, 4000 % 3600 = 400, 400
        // / 60 = 6 minutes and 40 seconds, so "1:06:40".
        long mins = secs % 3600 / 60;
        long seconds = secs % 60;
        if (hours == 0) {
            // Minutes are not padded below one hour: 59 gives "0:59".
            return String.format("%d:%02d", mins, seconds);
        }
        return String.format("%d:%02d:%02d", hours, mins, seconds);
    }

    public static String makeLabel(final Context context, int pluralInt, int number) {
        // The number both picks the plural form and fills the format argument, so 1 and 5 yield
        // the singular and plural strings with the count inside.
        return context.getResources().getQuantityString(pluralInt, number, number);
    }

    public static String makeCombinedString(final Context context, String first, String second) {
        // Joins the two with a spaced bullet; context is unused.
        return first + " \u2022 " + second;
    }

    /**
     * Opens the system audio-effect panel for the player's audio session. The panel reads the
     * caller's package, which it only gets from startActivityForResult.
     */
    public static void navigateToEqualizer(Activity context) {
        try {
            final Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            // Passing the player's session id ties the panel's effects to the music output.
            effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
            context.startActivityForResult(effects, REQUEST_EQUALIZER);
        } catch (final ActivityNotFoundException notFound) {
            // A device with no effects panel gets a toast instead of a crash.
            Toast.makeText(context, context.getString(R.string.equalizer_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the track through its MediaStore content URI, so no file provider is needed.
     */
    public static void shareTrack(final Context context, long id) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // Any audio type, so the chooser lists every app that accepts an audio stream.
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_track)));
    }

    /**
     * The public delete dialogs differ only in the adapter type: each deletes ids and then removes
     * row pos from its own adapter.
     */
    public static void showDeleteDialog(final Activity context, String title, final long[] ids,
                                        final Adapter_MSong adapter, final int pos) {
        showDeleteTracksDialog(context, title, ids, new Runnable() {
            @Override
            public void run() {
                adapter.removeAt(pos);
            }
        });
    }

    public static void showDeleteDialog(final Activity context, String title, final long[] ids,
                                        final Adapter_Song_Sort adapter, final int pos) {
        showDeleteTracksDialog(context, title, ids, new Runnable() {
            @Override
            public void run() {
                adapter.removeAt(pos);
            }
        });
    }

    public static void showDeleteDialog(final Activity context, String title, final long[] ids,
                                        final Adapter_Artist_Detail adapter, final int pos) {
        showDeleteTracksDialog(context, title, ids, new Runnable() {
            @Override
            public void run() {
                adapter.removeAt(pos);
            }
        });
    }

    public static void showDeleteArtistDialog(final Activity context, String name, final long[] ids,
                                              final Adapter_MArtist adapter, final int pos) {
        showDeleteTracksDialog(context, name, ids, new Runnable() {
            @Override
            public void run() {
                adapter.removeAt(pos);
            }
        });
    }

    public static void showDeleteGenresDialog(final Activity context, String name, final long[] ids,
                                              final Adapter_MGenres adapter, final int pos) {
        showDeleteTracksDialog(context, name, ids, new Runnable() {
            @Override
            public void run() {
                adapter.removeAt(pos);
            }
        });
    }

    /**
     * Confirm deletes the tracks, marks the library for reload, then runs removeRow. Cancel only
     * dismisses.
     */
    private static void showDeleteTracksDialog(final Activity context, String name, final long[] ids,
                                               final Runnable removeRow) {
        // The question reads as the confirm string, the name, then " ?".
        new MaterialDialog.Builder(context)
                .content(context.getString(R.string.confirm) + " " + name + " ?")
                .positiveText(context.getString(R.string.confirm_delete))
                .negativeText(context.getString(R.string.confirm_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Files and rows go first; the reload flag and the row removal follow, so
                        // the list only shrinks after the delete has run.
                        deleteTracks(context, ids);
                        AppService.getInstance().enableReloadData();
                        removeRow.run();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Removes the tracks' MediaStore rows and then their files, whose paths are read first.
     */
    private static void deleteTracks(final Context context, final long[] ids) {
        // An empty array returns at once, since "IN ()" is not valid SQL.
        if (ids.length == 0) return;
        // One placeholder per id: ids {5, 9} give "_id IN (?,?)" with args {"5","9"}.
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        selection.append(")");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Stays empty if the query returns no cursor; the rows are then still deleted but no file
        // is.
        String[] paths = new String[0];
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA},
                selection.toString(), args, null);
        if (cursor != null) {
            // Sized by the matched rows; an id with no row adds no path.
            paths = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                paths[i++] = cursor.getString(0);
            }
            cursor.close();
        }
        // Once these rows are gone the DATA column can no longer be queried, which is why the
        // paths were collected above.
        resolver.delete(uri, selection.toString(), args);
        for (String path : paths) {
            // Rows without a stored path are skipped.
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    public static void removeFromPlaylist(final Context context, final long id, final long playlistId) {
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Deletes every membership row for this audio id, so a track listed twice leaves the
        // playlist entirely; the track itself stays.
        context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Asks for a store rating. Rating or declining both set the rate flag, so HomeActivity does
     * not ask again.
     */
    public static void showRateDialog(final Activity context) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.rate_title))
                .content(context.getString(R.string.rate_content))
                .positiveText(context.getString(R.string.rate_now))
                .negativeText(context.getString(R.string.rate_never))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Set before leaving for the store, so the flag is saved whichever launch
                        // path follows.
                        PreferencesUtility.getInstance(context).set_rate_setting(true);
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store out of the back stack, and the other two
                        // flags open it as a separate task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            context.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PreferencesUtility.getInstance(context).set_rate_setting(true);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
