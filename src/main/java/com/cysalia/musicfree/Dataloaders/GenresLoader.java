/*
 * Builds the list of audio genres from MediaStore, each with its id, a display name and its number
 * of member songs. One cursor walks the genres table, and for each row a second query on that
 * genre's members content URI is made only to count rows. A null or empty genre cursor yields an
 * empty list.
 */
package com.cysalia.musicfree.Dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cysalia.musicfree.MyMusicViewModel.M_Genres;

import java.util.ArrayList;
import java.util.List;

public class GenresLoader {
    public static List<M_Genres> getGenres(Context context){
        String[] projection = {MediaStore.Audio.Genres.NAME,MediaStore.Audio.Genres._ID};
        // Only one column is requested because the member query is used just for its row count.
        String[] member = {"_display_name"};
        Cursor genrecursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,projection,null,null,null);
        M_Genres genre = null;
        ArrayList<M_Genres> genres = new ArrayList<>();
        if(genrecursor != null && genrecursor.moveToFirst() ){
            do {
                genre = new M_Genres();
                int nameget = genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                genre.setName(genrecursor.getString(nameget));
                // Genres stored with an empty or no name are listed as "no-genre" rather than blank.
                if(genre.getName() == null || genre.getName().equalsIgnoreCase("")) {
                    genre.setName("no-genre");
                }
                int idget = genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
                // The id column is read as text and parsed, so a non-numeric value would throw
                // NumberFormatException.
                long genre_id = Long.parseLong(genrecursor.getString(idget));
                Uri membere = MediaStore.Audio.Genres.Members.getContentUri("external",genre_id);
                genre.setId(genre_id);
                // count the songs that belong to this genre
                Cursor temp_cursor = context.getContentResolver().query(membere,member,null,null,null);
                genre.setSongCount(temp_cursor.getCount());
                temp_cursor.close();
                 // Each genre is a new object, so contains only skips it if M_Genres overrides
                 // equals.
                 if (!genres.contains(genre)) {
                        genres.add(genre);
                 }
            }while (genrecursor.moveToNext());
        }
        if (genrecursor != null) {
            genrecursor.close();
        }
        return genres;
    }
}
