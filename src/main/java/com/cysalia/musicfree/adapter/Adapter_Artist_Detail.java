/*
 * Backs an artist detail screen with two kinds of rows. Position 0 is a header that holds a
 * horizontal list of the artist's albums, and every later position is a song row read straight
 * from the same songs list. Element 0 of that list stands for the header and is left out of
 * songIDs, so adapter position p plays from songIDs[p - 1]. Tapping a row marks it selected and,
 * 50 ms later, plays all songs from that one and opens the now-playing screen. Each row's popup
 * menu offers queue, playlist, delete, share, ringtone and album actions, and removeAt keeps the
 * selection and songIDs aligned after a deletion.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalia.musicfree.CustomUI.AddPlaylistDialog;
import com.cysalia.musicfree.Dataloaders.ArtistAlbumLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.RefreshQueue;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Artist_Detail extends RecyclerView.Adapter<Adapter_Artist_Detail.ItemHolder> {
    private List<M_Song> songs;
    private Activity mContext;
    /**
     * -1 means no row; lastPosition is the most recently bound position and decides the direction
     * of the entrance animation.
     */
    private int selectedPostion = -1, previousSelectedPostion = -1, lastPosition = 0;
    private long artistID;
    private long[] songIDs;
    private View itemView;
    AppService thisApp;

    public Adapter_Artist_Detail(Activity context, List<M_Song> arraylist, long artistID) {
        songs = arraylist;
        mContext = context;
        this.artistID = artistID;
        // Computed here, and again by removeAt after each removal.
        songIDs = getSongIds();
        thisApp = AppService.getInstance();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder itemHolder;
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_detail_reclerview_header, null);
            itemHolder = new ItemHolder(headerView);

        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_m_song, parent, false);
            itemHolder = new ItemHolder(itemView);
        }
        return itemHolder;
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {
        if (getItemViewType(position) == 0) {
            // Rebuilt on every header bind, and each call adds one more spacing decoration;
            // onViewRecycled offsets it.
            setUpAlbums(itemHolder.albumsRecyclerView);

        } else {
            M_Song localItem = songs.get(position);
            itemHolder.title.setText(localItem.getTitle());
            itemHolder.artist.setText(localItem.getArtistName());

            // Because the header takes position 0, the position shown here is the song's 1-based
            // number in the list.
            itemHolder.imageThumb.setText(String.valueOf(position));

            // The selected and previously selected rows are rebound by the click handler, so they
            // skip the entrance animation. Other rows slide up from the bottom when bound below
            // the last bound row (lastPosition 5, position 6) and down from the top otherwise.
            if (position != selectedPostion && position != previousSelectedPostion) {
                Animation anim = AnimationUtils.loadAnimation(mContext, position
                        > lastPosition ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
                itemHolder.itemView.startAnimation(anim);
            }
            //If the item is previous selected postion, set it back to default.
            if (position == previousSelectedPostion)
                previousSelectedPostion = -1;
            lastPosition = position;

            itemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds both the old and the new selected row, so the appearance of each
                    // reflects the change.
                    notifyItemChanged(selectedPostion);
                    previousSelectedPostion = selectedPostion;
                    selectedPostion = position;
                    notifyItemChanged(selectedPostion);

                    // The Handler is created on the UI thread, so playback and navigation run
                    // there 50 ms after the tap. Tapping position 3 starts at songIDs[2], which is
                    // the id of songs.get(3).
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.playAll(mContext, songIDs, position - 1, -1, BoboUtils.IdType.NA, false);
                            OriUtil.gotoNowPlaying(mContext);
                        }
                    }, 50);
                }
            });

            itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to the row's overflow icon and aligned to its end
                    // edge.
                    PopupMenu popup = new PopupMenu(mContext, itemHolder.popupMenu, Gravity.END);
                    popup.inflate(R.menu.song_option_artist);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_play:
                                    MusicPlayer.playAll(mContext, songIDs, position - 1, -1, BoboUtils.IdType.NA, false);
                                    OriUtil.gotoNowPlaying(mContext);
                                    break;
                                case R.id.popup_song_play_next:
                                    // Play-next and add-to-queue pass a one-element id array
                                    // holding only this row's song.
                                    long[] id = new long[1];
                                    id[0] = songs.get(position).getId();
                                    MusicPlayer.playNext(mContext, id, -1, BoboUtils.IdType.NA);
                                    break;
                                case R.id.popup_song_addto_queue:
                                    long[] id1 = new long[1];
                                    id1[0] = songs.get(position).getId();
                                    MusicPlayer.addToQueue(mContext, id1, -1, BoboUtils.IdType.NA);
                                    break;
                                case R.id.popup_song_addto_playlist:
                                    AddPlaylistDialog.newInstance(songs.get(position)).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                                    break;
                                case R.id.popup_song_delete:
                                    long[] ids = new long[1];
                                    ids[0] = songs.get(position).getId();
                                    // The adapter and the row position are handed to the dialog
                                    // along with the song's id and title.
                                    BoboUtils.showDeleteDialog(mContext, songs.get(position).getTitle(), ids, Adapter_Artist_Detail.this, position);
                                    break;
                                case R.id.popup_song_share:
                                    BoboUtils.shareTrack(mContext, songs.get(position).getId());
                                    break;
                                case R.id.popup_song_ringtone:
                                    // When BoboUtils.isMarshmallow() is true, the ringtone goes
                                    // through AppService's settings-permission check; otherwise it
                                    // is set directly.
                                    if (BoboUtils.isMarshmallow()) {
                                        thisApp.checkSettingPermission(mContext, songs.get(position)
                                                .getId());
                                    } else {
                                        thisApp.setRingToneBaseSongId(mContext, songs.get(position)
                                                .getId());
                                    }
                                    break;
                                case R.id.popup_song_goto_album:
                                    // The album id and name are placed in AppService before the
                                    // album page opens, and the page is started without extras.
                                    thisApp.albumDetailId = songs.get(position).getAlbumId();
                                    thisApp.albumName = songs.get(position).getAlbumName();
                                    OriUtil.gotoAlbumDetailPage(mContext);
                                    break;
                            }
                            // Returns false for every item, handled or not.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    /**
     * A removal above the selection moves the selection up by one, so removing position 2 while 5
     * is selected leaves 4 selected. The song id is read before the row leaves the list.
     */
    public void removeAt(int position) {
        if (position < selectedPostion) {
            selectedPostion--;
        }
        new RefreshQueue().execute(songs.get(position).getId());
        songs.remove(position);
        // Rebuilt so that position - 1 still lines up with the shortened list.
        songIDs = getSongIds();
        notifyItemRemoved(position);

        // The rows after the removed one now sit one place earlier. Rebinding them refreshes their
        // shown number and the position their click handlers captured.
        for (int i = position; i < songs.size(); i++) {
            notifyItemChanged(i);
        }
    }

    @Override
    public void onViewRecycled(ItemHolder holder) {
        if (holder.getItemViewType() == 0) {
            // RecyclerView adds up the offsets of all its decorations. This negative decoration
            // cancels the one added at bind time, so with 8 px spacing the total goes +8, then 0,
            // then +8 again on the next bind.
            clearExtraSpacingBetweenCards(holder.albumsRecyclerView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, not as an error.
        return songs != null ? songs.size() : 0;
    }

    private void setUpAlbums(RecyclerView albumsRecyclerview) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        albumsRecyclerview.setLayoutManager(mLayoutManager);
        albumsRecyclerview.setHasFixedSize(true);

        int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        albumsRecyclerview.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        albumsRecyclerview.setNestedScrollingEnabled(false);
        // The artist's albums are loaded synchronously on each header bind, and a new album
        // adapter is created each time.
        Adapter_MAlbum_In_Artist mAlbumAdapter = new Adapter_MAlbum_In_Artist(mContext, ArtistAlbumLoader.getAlbumsForArtist(mContext, artistID));
        albumsRecyclerview.setAdapter(mAlbumAdapter);
    }

    private void clearExtraSpacingBetweenCards(RecyclerView albumsRecyclerview) {
        int spacingInPixelstoClear = -mContext.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        albumsRecyclerview.addItemDecoration(new SpacesItemDecoration(spacingInPixelstoClear));
    }

    /**
     * Works on a copy, so songs itself is not changed. Dropping element 0 turns [header, A, B]
     * into {A.id, B.id}. The list must hold at least one element, or remove(0) throws
     * IndexOutOfBoundsException.
     */
    public long[] getSongIds() {
        List<M_Song> actualArraylist = new ArrayList<>(songs);
        actualArraylist.remove(0);
        long[] ret = new long[actualArraylist.size()];
        for (int i = 0; i < actualArraylist.size(); i++) {
            ret[i] = actualArraylist.get(i).getId();
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        /**
         * Position 0 is the header holding the artist's albums; every other
         * position is a song row.
         */
        return position == 0 ? 0 : 1;
    }

    /**
     * Serves both row types. Views missing from the inflated layout come back null from
     * findViewById, so header holders have only albumsRecyclerView and song holders have
     * everything except it.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        protected RecyclerView albumsRecyclerView;
        View container;
        TextView imageThumb;
        TextView title;
        TextView artist;
        ImageView popupMenu;

        public ItemHolder(View itemView) {
            super(itemView);
            albumsRecyclerView = (RecyclerView) itemView.findViewById(R.id.artistdetail_recycler_view_album);
            container = itemView;
            imageThumb = (TextView) itemView.findViewById(R.id.msong_albumArt);
            title = (TextView) itemView.findViewById(R.id.msong_title);
            artist = (TextView) itemView.findViewById(R.id.msong_artist);
            popupMenu = (ImageView) itemView.findViewById(R.id.msong_popupmenu);
        }
    }

    /**
     * Gives every child of the album list a left inset of space pixels, which may be negative, and
     * leaves the other three sides unchanged.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
        }
    }
}
