/*
 * Shows the stored playlists under a create-new row and adds the given song ids to the one picked.
 * The newInstance overloads reduce one song or a list to an id array kept in the fragment
 * arguments, and onCreateDialog reads that array back. Picking the first row opens a name dialog;
 * createPlaylist inserts the playlist, and addToPlaylist then appends the songs to it. Any other
 * row appends at once. After inserting, addToPlaylist sets the service flag
 * isNeedToReloadPlaylist.
 */
package com.cysalia.musicfree.CustomUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysalia.musicfree.Dataloaders.PlaylistLoader;
import com.cysalia.musicfree.MyMusicViewModel.M_Playlist;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;

import java.util.List;

/**
 * Adds songs to a stored playlist chosen from a list, or to a new one named first (the list's top
 * row). The songs go after the playlist's last member.
 */
public class AddPlaylistDialog extends DialogFragment {
    public static AddPlaylistDialog newInstance(M_Song song) {
        return newInstance(new long[]{song.getId()});
    }

    public static AddPlaylistDialog newInstance(List<M_Song> songs) {
        // Keeps the list's order and any duplicates; that order becomes the order in which the
        // songs are appended.
        long[] songIds = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            songIds[i] = songs.get(i).getId();
        }
        return newInstance(songIds);
    }

    private static AddPlaylistDialog newInstance(long[] songIds) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle bundle = new Bundle();
        // In the arguments, so the fragment still has them when the framework recreates it.
        bundle.putLongArray("songIds", songIds);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final long[] songIds = getArguments().getLongArray("songIds");
        // false leaves out the automatic entries, whose negative ids are not MediaStore playlists,
        // so dialog row i maps to playlists index i - 1.
        final List<M_Playlist> playlists = PlaylistLoader.getPlaylists(activity, false);
        // One extra slot for the create row at index 0; with no stored playlists the dialog shows
        // that row alone.
        CharSequence[] names = new CharSequence[playlists.size() + 1];
        names[0] = getString(R.string.create_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).getName();
        }
        return new MaterialDialog.Builder(activity)
                .title(getString(R.string.add_to_playlist))
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Row 0 is the create entry; every other row is shifted down by one into
                        // playlists.
                        if (position == 0) {
                            new MaterialDialog.Builder(activity)
                                    .title(activity.getString(R.string.new_playlist))
                                    .positiveText(activity.getString(R.string.create))
                                    .negativeText(activity.getString(R.string.confirm_cancel))
                                    .input(activity.getString(R.string.enter_new_name), "", false, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                            // The new playlist's id exists only after insertion,
                                            // so creation runs first and the songs go to the id it
                                            // returns.
                                            addToPlaylist(activity, songIds, createPlaylist(activity, input.toString()));
                                        }
                                    })
                                    .show();
                        } else {
                            addToPlaylist(activity, songIds, playlists.get(position - 1).getId());
                        }
                    }
                })
                .negativeText(getString(R.string.confirm_cancel))
                .build();
    }

    private static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // Takes the trailing id from the row uri that insert returned; a null uri from a failed
        // insert makes parseId throw.
        return ContentUris.parseId(uri);
    }

    private static void addToPlaylist(Context context, long[] songIds, long playlistId) {
        // The members table of the chosen playlist on external storage; its rows hold the audio id
        // and the play order.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Members removed earlier leave gaps in play_order, so the new ones start after the largest.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        // Starts at 0 for an empty playlist or a null cursor, and otherwise at one past the
        // highest order: orders 0, 1 and 5 give base 6, so three new songs get 6, 7 and 8.
        int base = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        for (int i = 0; i < songIds.length; i++) {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
            // One insert per song, with no check for songs already in the playlist, so a repeat
            // becomes another member.
            context.getContentResolver().insert(uri, values);
        }
        // The library's playlist tab reloads when it next polls this flag.
        AppService.getInstance().isNeedToReloadPlaylist = true;
    }
}
