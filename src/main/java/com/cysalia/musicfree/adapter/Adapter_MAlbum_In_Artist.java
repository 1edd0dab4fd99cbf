/*
 * Binds each M_Album to a card showing its title, its song count as a plural label and its
 * MediaStore album art, loaded by Universal Image Loader. Tapping a card stores the album's id and
 * title in the AppService singleton and then opens the album page through OriUtil. The list
 * reference is kept as given, not copied, so changes to it show once the caller notifies the
 * adapter.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysalia.musicfree.MyMusicViewModel.M_Album;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;

import java.util.List;

/**
 * Album cards, in the artist page's header strip and in the albums tab's grid: a tap opens that album.
 */
public class Adapter_MAlbum_In_Artist extends RecyclerView.Adapter<Adapter_MAlbum_In_Artist.ItemHolder> {
    private List<M_Album> arraylist;
    private Activity mContext;
    /**
     * Fetched once at construction; the click handlers write into this shared instance.
     */
    private AppService mAppService;

    public Adapter_MAlbum_In_Artist(Activity context, List<M_Album> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        this.mAppService = AppService.getInstance();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_m_album_in_artist, viewGroup, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        final M_Album localItem = arraylist.get(position);
        itemHolder.title.setText(localItem.getTitle());
        itemHolder.songCount.setText(BoboUtils.makeLabel(mContext, R.plurals.Nsongs, localItem.getSongCount()));
        // The art URI is built from the album id. Memory caching avoids reloading when cards
        // scroll back, resetViewBeforeLoading clears a recycled card's old picture, and a failed
        // load shows the default album drawable.
        ImageLoader.getInstance().displayImage(BoboUtils.getAlbumArtUri(localItem.getId()).toString(), itemHolder.albumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_album_default).resetViewBeforeLoading(true).build());
        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id and title go into the shared AppService fields first, and only then does the
                // page open, so both are already set for the album that was tapped.
                mAppService.albumDetailId = localItem.getId();
                mAppService.albumName = localItem.getTitle();
                OriUtil.gotoAlbumDetailPage(mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards instead of failing.
        return arraylist != null ? arraylist.size() : 0;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView albumArt;
        TextView title;
        TextView songCount;

        public ItemHolder(View view) {
            super(view);
            // The root view is the whole card, so the click target covers all of it.
            container = view;
            albumArt = (ImageView) view.findViewById(R.id.album_in_artist_art);
            title = (TextView) view.findViewById(R.id.album_in_artist_title);
            songCount = (TextView) view.findViewById(R.id.album_in_artist_song_count);
        }
    }
}
