package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Album;

import java.util.ArrayList;

/**
 * The albums one artist appears on, oldest first; the song count is the artist's songs on it.
 */
public class ArtistAlbumLoader {
    private static final String[] COLUMNS = {MediaStore.Audio.Artists.Albums.ALBUM_ID, MediaStore.Audio.Artists.Albums.ALBUM,
            MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST};

    public static ArrayList<M_Album> getAlbumsForArtist(Context context, long artistId) {
        return AlbumLoader.getAlbumsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistId), COLUMNS, null, null,
                MediaStore.Audio.Albums.FIRST_YEAR + ", " + MediaStore.Audio.Albums.DEFAULT_SORT_ORDER));
    }
}
