/*
 * Dialog fragment that renames a MediaStore playlist: newInstance stores the playlist id in the
 * fragment arguments, and the input callback reads it back, writes the new name to the external
 * playlists table and raises the shared reload flag on AppService.
 */
package com.cysalia.musicfree.CustomUI;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;

public class RenamePlaylist extends DialogFragment {
    public static RenamePlaylist newInstance(long playListId){
        RenamePlaylist dialog = new RenamePlaylist();
        Bundle bundle = new Bundle();
        // Keeping the id in arguments rather than a field lets it survive the fragment being
        // recreated by the system.
        bundle.putLong("playlistId",playListId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .positiveText(getString(R.string.rename))
                .negativeText(getString(R.string.confirm_cancel))
                .title(getString(R.string.rename_playlist))
                .input(getString(R.string.enter_new_name),"",false,new MaterialDialog.InputCallback(){
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        long playlistId = getArguments().getLong("playlistId");
                        ContentValues value = new ContentValues(1);
                        value.put(MediaStore.Audio.PlaylistsColumns.NAME,input.toString());
                        // The selection is built by concatenation, e.g. id 42 gives "_id=42", so
                        // only that row's NAME column changes.
                        getContext().getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,value,"_id="+playlistId,null);
                        AppService.getInstance().isNeedToReloadPlaylist = true;
                    }
                })
                .build();

    }
}
