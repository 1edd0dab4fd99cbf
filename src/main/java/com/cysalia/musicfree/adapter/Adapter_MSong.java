/*
 * Binds songs to RecyclerView rows showing title, artist and a 1-based row number, animating each
 * row in. A tap plays the whole list from that row after a 50 ms delay and opens now-playing,
 * except when the play counter on AppService reaches a multiple of 7 and an interstitial ad is
 * loaded, in which case the ad is shown instead. The row menu offers play, add to playlist, play
 * next, queue, go to album or artist, delete, ringtone and share, passing data to other screens
 * through AppService fields. removeAt drops a row, shifts selectedPostion and starts a
 * RefreshQueue task for the removed song's id.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

import com.cysalia.musicfree.Activity.AlbumDetailActivity;
import com.cysalia.musicfree.Activity.FolderDetailActivity;
import com.cysalia.musicfree.Activity.GenresDetailActivity;
import com.cysalia.musicfree.Activity.MainActivity;
import com.cysalia.musicfree.Activity.PlaylistDetailActivity;
import com.cysalia.musicfree.Activity.SearchLibraryActivity;
import com.cysalia.musicfree.CustomUI.AddPlaylistDialog;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.RefreshQueue;

import java.util.List;

public class Adapter_MSong extends RecyclerView.Adapter<Adapter_MSong.MyViewHolder> {

    private List<M_Song> songs;
    private AppService mAppService;
    private View itemView;
    private Activity context;
    /**
     * Starts at -1; removeAt moves it down by one when a row above it is removed.
     */
    private int selectedPostion = -1;
    private int previousSelectedPostion = -1;
    /**
     * Position of the last bound row, used to choose the animation direction for the next one.
     */
    private int lastPosition = 0;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView artist;
        TextView imageThumb;
        View container;
        ImageView popupMenu;
        public MyViewHolder( View v) {
            super(v);
            container = v;
            imageThumb = (TextView) v.findViewById(R.id.msong_albumArt);
            title = (TextView) v.findViewById(R.id.msong_title);
            artist = (TextView) v.findViewById(R.id.msong_artist);
            popupMenu = (ImageView) v.findViewById(R.id.msong_popupmenu);
        }

        /**
         * Exposes getAdapterPosition for onBindViewHolder.
         */
        public int getAdapterPos() {
            return getAdapterPosition();
        }

    }
    public Adapter_MSong(Activity context, List<M_Song> songList) {
        songs = songList;
        mAppService = AppService.getInstance();
        this.context = context;
    }
    /**
     * Leaves songs null, so getItemCount reports 0 until updateDataSet supplies a list.
     */
    public Adapter_MSong( Activity context) {
        this.context = context;
        mAppService = AppService.getInstance();
    }
    @Override
    public void onViewDetachedFromWindow( MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the slide-in animation when the row leaves the window so a recycled view does not
        // carry it into its next bind.
        holder.itemView.clearAnimation();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_m_song,parent,false);
        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int i) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final int position = holder.getAdapterPos();
        // The song is looked up by the holder's adapter position, while the number shown comes
        // from the bind index i, so index 0 shows "1".
        final M_Song item = songs.get(position);
        holder.title.setText(item.getTitle());
        holder.artist.setText(item.getArtistName());
        holder.imageThumb.setText(String.valueOf(i+1));

        // Binding a row below the last one (e.g. 5 after 4) slides up from the bottom; binding one
        // above slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(context,  (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;

        if (position % 2 == 1) {
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Handler created here uses the UI thread's looper, so the playback code runs on
                // the UI thread 50 ms after the tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Plays every song in the list, starting at the tapped row.
                        MusicPlayer.playAll(context, getSongIds(), position, -1, BoboUtils.IdType.NA, false);
                        // The counter lives on the AppService singleton and the menu's play item
                        // bumps it too; e.g. the 7th and 14th plays show a loaded ad and set
                        // isNeedToNavigation, others go straight to now-playing.
                        mAppService.openCount++;
                        if(mAppService.openCount % 7 == 0 && mAppService.checkInterstitialAdLoaded()){
                            mAppService.isNeedToNavigation = true;
                            mAppService.showAds();
                        }else{
                            OriUtil.gotoNowPlaying(context);
                        }
                    }
                },50);

            }
        });

        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(context, holder.popupMenu, Gravity.END);
                //Inflating the Popup using xml file
                if(context instanceof MainActivity || context instanceof GenresDetailActivity || context instanceof FolderDetailActivity || context instanceof PlaylistDetailActivity || context instanceof SearchLibraryActivity) {
                    popup.inflate(R.menu.song_option_menu);
                }if(context instanceof AlbumDetailActivity) popup.inflate(R.menu.song_option_album);

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                MusicPlayer.playAll(context, getSongIds(), position, -1, BoboUtils.IdType.NA, false);
                                mAppService.openCount++;
                                if(mAppService.openCount % 7 == 0 && mAppService.checkInterstitialAdLoaded()){
                                    mAppService.isNeedToNavigation = true;
                                    mAppService.showAds();
                                }else{
                                    OriUtil.gotoNowPlaying(context);
                                }
                                break;
                            case R.id.popup_song_addto_playlist:
                                final M_Song thissong = songs.get(position);
                                // The cast requires the host to be an AppCompatActivity to reach
                                // its fragment manager.
                                AddPlaylistDialog.newInstance(thissong).show(((AppCompatActivity) context).getSupportFragmentManager(), "ADD_PLAYLIST");

                                break;
                            case R.id.popup_song_play_next:
                                // Wraps the single song's id in a one-element array for the player
                                // call.
                                long[] ids = new long[]{songs.get(position).getId()};
                                MusicPlayer.playNext(context, ids, -1, BoboUtils.IdType.NA);
                                break;

                            case R.id.popup_song_addto_queue:
                                long[] id = new long[]{songs.get(position).getId()};
                                MusicPlayer.addToQueue(context, id, -1, BoboUtils.IdType.NA);
                                break;
                            case R.id.popup_song_goto_album:
                                // The album id and name are written to AppService before
                                // navigating, as the detail page gets nothing else.
                                mAppService.albumDetailId = songs.get(position).getAlbumId();
                                mAppService.albumName = songs.get(position).getAlbumName();
                                OriUtil.gotoAlbumDetailPage(context);
                                break;
                            case R.id.popup_song_goto_artist:
                                mAppService.artistDetailId = songs.get(position).getArtistId();
                                mAppService.artistName = songs.get(position).getArtistName();
                                OriUtil.gotoArtistDetailPage(context);
                                break;

                            case R.id.popup_song_delete:
                                long[] deleteIds = new long[]{songs.get(position).getId()};

                                // Hands the song title, its id, this adapter and the row position
                                // to the delete dialog.
                                BoboUtils.showDeleteDialog(context, songs.get(position).getTitle(), deleteIds, Adapter_MSong.this, position);


                                break;
                            case R.id.popup_song_ringtone:
                                // From Android 6.0 writing system settings needs a user grant, so
                                // that path goes through checkSettingPermission; older versions
                                // set the ringtone directly.
                                if (BoboUtils.isMarshmallow()) {
                                    mAppService.checkSettingPermission(context, songs.get(position).getId());
                                } else {
                                    mAppService.setRingToneBaseSongId(context,songs.get(position).getId());
                                }
                                break;
                            case R.id.popup_song_share:
                                BoboUtils.shareTrack(context, songs.get(position).getId());
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }
    /**
     * Refills the existing list in place and reports the old rows removed and the new ones
     * inserted, e.g. 10 old and 4 new send remove 0 to 9 then insert 0 to 3; songs must not be
     * null.
     */
    public void setItems(List<M_Song> newArticles) {
        int currentSize = songs.size();
        songs.clear();

        songs.addAll(newArticles);

        notifyItemRangeRemoved(0, currentSize);
        notifyItemRangeInserted(0, songs.size());
    }
    /**
     * For example, with row 5 selected, removing row 2 makes it 4. The id is read before
     * songs.remove drops the row, then every row is rebound, so positions captured by listeners
     * are refreshed.
     */
    public void removeAt(int position) {
        if (position < selectedPostion) selectedPostion--;
        new RefreshQueue().execute(songs.get(position).getId());
        songs.remove(position);
        notifyDataSetChanged();
    }

    public void updateDataSet(List<M_Song> arraylist) {
        this.songs = arraylist;
    }
    /**
     * Returns the ids in list order, with length getItemCount, so an empty array when songs is
     * null.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).getId();
        }
        return ret;
    }
    @Override
    public int getItemCount() {
        return (null != songs ? songs.size() : 0);
    }
}
