/*
 * A RecyclerView adapter that shows songs as rows with title, artist, a popup-menu icon and a
 * reorder handle. It mirrors row changes into whatever the host activity shows. On
 * PlayingQueueActivity, taps, moves and dismissals are forwarded to the MusicPlayer queue, and the
 * row for the current track is highlighted. On PlaylistDetailActivity they are written to the
 * MediaStore playlist whose id is held in AppService.playlistDetailId. Flags and ids for other
 * screens are passed through fields on the shared AppService instance rather than as arguments.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalia.musicfree.Activity.PlayingQueueActivity;
import com.cysalia.musicfree.Activity.PlaylistDetailActivity;
import com.cysalia.musicfree.CustomUI.AddPlaylistDialog;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.helpers.ItemTouchHelperAdapter;
import com.cysalia.musicfree.helpers.ItemTouchHelperViewHolder;
import com.cysalia.musicfree.helpers.OnStartDragListener;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.RefreshQueue;
import com.cysalia.musicfree.widgets.MusicVisualizer;

import java.util.Collections;
import java.util.List;

public class Adapter_Song_Sort extends RecyclerView.Adapter<Adapter_Song_Sort.ItemHolder> implements ItemTouchHelperAdapter {

    /**
     * Held by reference, so every insert, remove or swap made here also changes the caller's list.
     * It stays null with the constructor that takes no list.
     */
    private List<M_Song> songs;
    private Activity mContext;
    /**
     * Null with the list-only constructor; the reorder handle then starts no drag.
     */
    private final OnStartDragListener mDragStartListener;
    AppService mAppService;

    @ColorInt
    int color;

    /**
     * Index of the highlighted row, or -1 for none. It is kept in step with removals and moves so
     * it keeps pointing at the same song.
     */
    private int selectedPostion = -1;
    private int lastPosition = 0;
    private int previousSelectedPostion = -1;


    /**
     * Leaves songs null, so getItemCount returns 0 until updateSongsList supplies a list.
     */
    public Adapter_Song_Sort(Activity context, OnStartDragListener dragStartListener) {
        mContext = context;
        mDragStartListener = dragStartListener;
        mAppService = AppService.getInstance();
    }

    public Adapter_Song_Sort(Activity context, List<M_Song> arraylist) {
        songs = arraylist;
        mContext = context;
        mDragStartListener = null;
        mAppService = AppService.getInstance();
    }

    public Adapter_Song_Sort(Activity context, List<M_Song> arraylist, OnStartDragListener dragStartListener) {
        songs = arraylist;
        mContext = context;
        mDragStartListener = dragStartListener;
        mAppService = AppService.getInstance();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every host uses the playing-queue row layout.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_m_song_playing_queue, viewGroup, false);
        final ItemHolder holder = new ItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {

        final M_Song localItem = songs.get(position);
        itemHolder.title.setText(localItem.getTitle());
        itemHolder.artist.setText(localItem.getArtistName());

        // Highlighting is applied only on the queue screen; on other hosts the row colors and
        // visualizer are left as the layout set them.
        if (mContext instanceof PlayingQueueActivity) {
            // Both the id and the index must match, so a song queued twice is lit only at the
            // queue position. With one id at rows 2 and 5 and queue position 5, only row 5 is
            // coloured.
            if (localItem.getId() == MusicPlayer.getCurrentAudioId() && position == MusicPlayer.getQueuePosition()) {
                // The dark theme uses yellow and any other theme purple, and the visualizer takes
                // the same color.
                int color = mAppService.APP_THEME == OriUtil.DARK_THEME ? Color.YELLOW : ContextCompat.getColor(mContext, R.color.purple);
                itemHolder.title.setTextColor(color);
                itemHolder.artist.setTextColor(color);
                if (MusicPlayer.isPlaying()) {
                    itemHolder.visualizer.setVisibility(View.VISIBLE);
                    itemHolder.visualizer.setColor(color);
                } else {
                    itemHolder.visualizer.setVisibility(View.GONE);
                }
            } else {
                // Holders are recycled, so a row that was lit for the current track must be reset
                // explicitly or it would keep the highlight color.
                if (mAppService.APP_THEME == OriUtil.LIGHT_THEME) {
                    itemHolder.title.setTextColor(ContextCompat.getColor(mContext, R.color.blackl1));
                    itemHolder.artist.setTextColor(ContextCompat.getColor(mContext, R.color.blackl1));
                } else {
                    itemHolder.title.setTextColor(Color.WHITE);
                    itemHolder.artist.setTextColor(Color.WHITE);
                }
                itemHolder.visualizer.setVisibility(View.GONE);
            }
        }

        // Listeners are set again on every bind because the holder may now show a different row.
        setOnPopupMenuListener(itemHolder);

        itemHolder.reorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts only on the initial touch-down. Returning false lets the event
                // continue to the view's other handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && mDragStartListener != null) {
                    mDragStartListener.onStartDrag(itemHolder);
                }
                return false;
            }
        });

    }

    /**
     * Rebinds the old row, then the new one, so the highlight moves. Going from 2 to 7 rebinds
     * rows 2 and 7; with the initial -1, the first call refers to no row.
     */
    public void notifySelectedItemChange(int position) {
        notifyItemChanged(selectedPostion);
        previousSelectedPostion = selectedPostion;
        selectedPostion = position;
        notifyItemChanged(selectedPostion);
    }


    private void setOnPopupMenuListener(final ItemHolder itemHolder) {
        itemHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, itemHolder.menu, Gravity.END);
                // Inflating the Popup using xml file
                popup.inflate(R.menu.song_option_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The row's current position: rows below a swipe or drag are not bound again.
                        final int position = itemHolder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return false;
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Plays the whole list as it is ordered now, starting at the
                                // tapped row.
                                MusicPlayer.playAll(mContext, getSongIds(), position, -1, BoboUtils.IdType.NA, false);
                                break;
                            case R.id.popup_song_play_next:
                                // On the queue screen the local list gets a copy at the slot after
                                // the current queue position so it mirrors the queue. With queue
                                // position 3 and the song at row 8, the copy goes to index 4, and
                                // every later row shifts, hence the full refresh. A playlist page
                                // shows the playlist, which does not change.
                                long[] id = {songs.get(position).getId()};
                                MusicPlayer.playNext(mContext, id, -1, BoboUtils.IdType.NA);
                                if (!(mContext instanceof PlayingQueueActivity)) break;
                                int currentPos = MusicPlayer.getQueuePosition();
                                int nextPos = currentPos + 1;
                                songs.add(nextPos, songs.get(position));
                                notifyDataSetChanged();
                                break;
                            case R.id.popup_song_addto_queue:
                                long[] id2 = {songs.get(position).getId()};
                                // Only the player queue gets the song here; the local list is not
                                // changed, even on the queue screen.
                                MusicPlayer.addToQueue(mContext, id2, -1, BoboUtils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_playlist:
                                // The host must be an AppCompatActivity, or this cast throws
                                // ClassCastException.
                                AddPlaylistDialog.newInstance(songs.get(position)).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_delete:
                                long[] deleteIDs = {songs.get(position).getId()};
                                // The delete dialog receives this adapter and the row index along
                                // with the id and title.
                                BoboUtils.showDeleteDialog(mContext, songs.get(position).getTitle(), deleteIDs, Adapter_Song_Sort.this, position);
                                break;
                            case R.id.popup_song_goto_artist:
                                // The detail page is opened with only the context, so the artist
                                // id and name must be stored on AppService before
                                // gotoArtistDetailPage runs.
                                mAppService.artistDetailId = songs.get(position).getArtistId();
                                mAppService.artistName = songs.get(position).getArtistName();
                                OriUtil.gotoArtistDetailPage(mContext);
                                break;
                            case R.id.popup_song_share:
                                BoboUtils.shareTrack(mContext, songs.get(position).getId());
                                break;
                            case R.id.popup_song_ringtone:
                                // From Marshmallow on, the request goes through
                                // checkSettingPermission, because changing a system setting such
                                // as the ringtone needs that permission there. Older versions set
                                // it directly.
                                if (BoboUtils.isMarshmallow()) {
                                    mAppService.checkSettingPermission(mContext, songs.get(position).getId());
                                } else {
                                    mAppService.setRingToneBaseSongId(mContext, songs.get(position).getId());
                                }
                                break;
                            case R.id.popup_song_goto_album:
                                mAppService.albumDetailId = songs.get(position).getAlbumId();
                                mAppService.albumName = songs.get(position).getAlbumName();
                                OriUtil.gotoAlbumDetailPage(mContext);
                                break;
                        }
                        // Returns false for every item, handled or not.
                        return false;
                    }
                });

                popup.show(); //showing popup menu
            }
        }); //closing the setOnClickListener method
    }

    /**
     * Removes a row from both the queue and the list. If the removed row is above the highlight,
     * the highlight index moves up: with the highlight at 5, removing row 2 makes it 4. Removing
     * the highlighted row itself leaves the index unchanged.
     */
    public void removeAt(int position) {
        //update index of song whose is in selected position
        if (position < selectedPostion)
            selectedPostion--;

        // Delete from queue
        RefreshQueue refreshQueue = new RefreshQueue();
        // The id is read before the list entry is removed; after the removal this index names the
        // next song.
        refreshQueue.execute(songs.get(position).getId());

        // Delete from list
        songs.remove(position);
        notifyItemRemoved(position);

        // refresh list
        for (int i = position; i < songs.size(); i++) {
            notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return (songs != null ? songs.size() : 0);
    }

    /**
     * Builds the ids in current row order; an empty or null list gives an empty array.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).getId();
        }
        return ret;
    }

    public List<M_Song> getSongsList() {
        return songs;
    }

    public M_Song getSongAt(int i) {
        return songs.get(i);
    }

    /**
     * This insert and removeSongAt below change the list without notifying the adapter, so the
     * caller must send the matching notify call.
     */
    public void addSongTo(int i, M_Song song) {
        songs.add(i, song);
    }

    public void removeSongAt(int i) {
        songs.remove(i);
    }

    /**
     * Swaps the backing list without a refresh; the caller must call notifyDataSetChanged or
     * similar.
     */
    public void updateSongsList(List<M_Song> songs) {
        this.songs = songs;
    }

    /**
     * Called when a row is swiped away. It sets isUserTouch and shifts the highlight index the
     * same way removeAt does. The queue or playlist is updated first because the song's id must be
     * read before songs.remove drops it.
     */
    @Override
    public void onItemDismiss(int position) {
        mAppService.isUserTouch = true;
        //update index of song whose is in selected position
        if (position < selectedPostion)
            selectedPostion--;

        if (mContext instanceof PlayingQueueActivity) {
            // Delete from queue
            RefreshQueue refreshQueue = new RefreshQueue();
            refreshQueue.execute(songs.get(position).getId());
        }

        if (mContext instanceof PlaylistDetailActivity) {
            // Delete from playlist
            BoboUtils.removeFromPlaylist(mContext, songs.get(position).getId(), mAppService.playlistDetailId);
            // Tells the playlist screens that the stored playlist has changed.
            mAppService.isNeedToReloadPlaylist = true;
        }
        songs.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        mAppService.isUserTouch = true;
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        if (mContext instanceof PlayingQueueActivity) {
            // reorder highlight
            if (selectedPostion == fromPosition) {
                selectedPostion = toPosition;
            } else if (selectedPostion == toPosition) {
                selectedPostion = fromPosition;
            }
            previousSelectedPostion = selectedPostion;

            // Update queue
            MusicPlayer.moveQueueItem(fromPosition, toPosition);
        }
        if (mContext instanceof PlaylistDetailActivity) {
            // Update playlist
            MediaStore.Audio.Playlists.Members.moveItem(mContext.getContentResolver(), mAppService.playlistDetailId, fromPosition, toPosition);
        }
        // True reports that the move was applied.
        return true;
    }

    /**
     * Holds one row's views, plays or jumps to the song on tap, and tints the row while it is
     * dragged or swiped.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        public View container;
        protected TextView title;
        protected TextView artist;
        protected ImageView menu;
        protected ImageView reorder;
        private MusicVisualizer visualizer;

        public ItemHolder(View view) {
            super(view);
            container = view;
            title = (TextView) view.findViewById(R.id.mqueue_song_title);
            artist = (TextView) view.findViewById(R.id.mqueue_song_artist);
            menu = (ImageView) view.findViewById(R.id.mqueue__popupmenu);
            reorder = (ImageView) view.findViewById(R.id.reorder);
            visualizer = (MusicVisualizer) view.findViewById(R.id.mqueue_visualizer);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A new Handler posts to the looper of the thread handling the click. The action runs
            // 100 ms later and reads the row's adapter position only then.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On the queue screen the tap just moves the queue position. On a playlist
                    // page the whole playlist is played from the tapped row and the now-playing
                    // screen opens.
                    if (mContext instanceof PlayingQueueActivity) {
                        MusicPlayer.setQueuePosition(getAdapterPosition());
                        mAppService.isUserTouch = true;
                    }

                    if (mContext instanceof PlaylistDetailActivity) {
                        MusicPlayer.playAll(mContext, getSongIds(), getAdapterPosition(), -1, BoboUtils.IdType.NA, false);
                        OriUtil.gotoNowPlaying(mContext);
                    }
                }
            }, 100);
        }

        @Override
        public void onItemSelected() {
            // Grey marks the row being dragged or swiped; onItemClear restores a transparent
            // background when the gesture ends.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
