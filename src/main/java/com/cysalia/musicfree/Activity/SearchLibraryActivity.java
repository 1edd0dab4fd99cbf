/*
 * Filters the device media library live as the search box changes, showing matching artists and
 * albums in two horizontal rows and matching songs in a vertical list. afterTextChanged trims the
 * text and passes it to search, which runs three MediaStore queries through the loader classes and
 * replaces all three adapters. An empty query skips the queries and shows empty results. That
 * empty state is also what the screen shows first, set by the call at the end of onCreate.
 */
package com.cysalia.musicfree.Activity;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cysalia.musicfree.CustomUI.WrapContentLinearLayoutManager;
import com.cysalia.musicfree.Dataloaders.AlbumLoader;
import com.cysalia.musicfree.Dataloaders.ArtistLoader;
import com.cysalia.musicfree.Dataloaders.SongLoader;
import com.cysalia.musicfree.MyMusicViewModel.M_Album;
import com.cysalia.musicfree.MyMusicViewModel.M_Artist;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.adapter.Adapter_MAlbum_In_Artist;
import com.cysalia.musicfree.adapter.Adapter_MArtist;
import com.cysalia.musicfree.adapter.Adapter_MSong;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the device library as the user types: artists and albums whose name contains the text,
 * and songs whose title, artist or album does. A song tap plays the found songs from it; an artist
 * or album tap opens its page.
 */
public class SearchLibraryActivity extends BaseActivity {
    EditText searchInput;
    RecyclerView artistsView, albumsView, songsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_library);
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_library_toolbar);
        setSupportActionBar(toolbar);
        // The bar comes from the toolbar set just above; its title is hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        artistsView = (RecyclerView) findViewById(R.id.search_library_artists);
        artistsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumsView = (RecyclerView) findViewById(R.id.search_library_albums);
        albumsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        songsView = (RecyclerView) findViewById(R.id.search_library_songs);
        // Songs use WrapContentLinearLayoutManager, which logs an IndexOutOfBoundsException thrown
        // during layout instead of letting it through; this list's adapter is replaced on every
        // text change.
        songsView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        searchInput = (EditText) findViewById(R.id.search_library_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on the main thread for each edit, so every keystroke can issue up to three
                // content queries.
                search(s.toString().trim());
            }
        });
        // Starts from the empty query: the artist and album rows are hidden and the song list is
        // empty before anything is typed.
        search("");
    }

    private void search(String query) {
        List<M_Artist> artists = new ArrayList<>();
        List<M_Album> albums = new ArrayList<>();
        List<M_Song> songs = new ArrayList<>();
        // Blank or all-space input, already trimmed by the caller, keeps all three lists empty
        // instead of turning into a pattern that matches everything.
        if (!query.isEmpty()) {
            // Wraps the text for a contains match: typing love gives %love%, which matches Lovely.
            // The text goes in as a bound argument, but a % or _ the user types still acts as a
            // wildcard.
            String like = "%" + query + "%";
            artists = ArtistLoader.getArtists(this, MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{like});
            albums = AlbumLoader.getAlbums(this, MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{like});
            // Three placeholders all bound to the same pattern, so a song matches when any one of
            // title, artist or album contains the text.
            songs = SongLoader.getSongsForCursor(SongLoader.makeSongCursor(this,
                    MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ? OR "
                            + MediaStore.Audio.Media.ALBUM + " LIKE ?",
                    new String[]{like, like, like}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
        }
        // A new adapter each time instead of updating the old one; empty artist and album rows are
        // hidden, while the song list stays visible even when empty.
        artistsView.setAdapter(new Adapter_MArtist(this, artists));
        artistsView.setVisibility(artists.isEmpty() ? View.GONE : View.VISIBLE);
        albumsView.setAdapter(new Adapter_MAlbum_In_Artist(this, albums));
        albumsView.setVisibility(albums.isEmpty() ? View.GONE : View.VISIBLE);
        songsView.setAdapter(new Adapter_MSong(this, songs));
    }
}
