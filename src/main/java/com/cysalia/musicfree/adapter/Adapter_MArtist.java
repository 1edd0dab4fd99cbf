/*
 * Shows artists in a RecyclerView grid, with each row's name, an album and song count label and a
 * shared default picture, and handles row taps and popup menu actions. A tap stores the artist's
 * id and name on the AppService singleton and opens the artist detail page. Opening a row's popup
 * records its position and artist id. The chosen action starts a doMyJob task that loads that
 * artist's songs off the main thread, then on the main thread stores them in songList and plays
 * them, queues them, adds them to a playlist or offers deletion. getSongIds and removeAt read
 * songList, so they act on the songs of whichever task finished last.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cysalia.musicfree.CustomUI.AddPlaylistDialog;
import com.cysalia.musicfree.Dataloaders.ArtistSongLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Artist;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.RefreshQueue;

import java.util.List;

public class Adapter_MArtist extends RecyclerView.Adapter<Adapter_MArtist.ItemHolder> {

    /**
     * Finds the row's views once per inflated row, so binding does not search the view tree each
     * time.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView albums;
        ImageView artistImage;
        ImageView popupMenu;
        View container;
        View footer;

        public ItemHolder(View view) {
            super(view);

            container = view;
            name = (TextView) view.findViewById(R.id.m_artist_name);
            albums = (TextView) view.findViewById(R.id.m_artist_album_song_count);
            artistImage = (ImageView) view.findViewById(R.id.artistImage);
            footer = view.findViewById(R.id.m_artist_footer);
            popupMenu = (ImageView) view.findViewById(R.id.m_artist_popupmenu);
        }
    }

    /**
     * Null until the two-argument constructor or updateDataSet supplies it; getItemCount reports
     * zero rows for null, but binding and the delete path index into it directly.
     */
    private List<M_Artist> arraylist;
    private Activity mContext;
    private View itemView;
    /**
     * Shared singleton that caches the default artist bitmap and receives the artist picked for
     * the detail page.
     */
    private AppService mAppService;
    /**
     * Set when a row's popup menu is opened. Each doMyJob keeps its own copy from when its action
     * was picked, so a later popup does not change the artist it loads.
     */
    long id;
    /**
     * Adapter position of the row whose popup was opened most recently.
     */
    int processingPosition;
    /**
     * Songs stored by the task that finished most recently. It is null until the first task
     * finishes, and getSongIds and removeAt throw if they are called before then.
     */
    private List<M_Song> songList;

    /**
     * Rows at this position or at previousSelectedPostion skip the entry animation; -1 matches no
     * row.
     */
    private int selectedPostion = -1;
    private int previousSelectedPostion = -1;
    /**
     * Position of the row bound last, compared with the next bound position to pick the slide
     * direction.
     */
    private int lastPosition = 0;

    /**
     * Leaves arraylist null, so the list shows no rows until updateDataSet is called.
     */
    public Adapter_MArtist(Activity context) {
        this.mContext = context;
        this.mAppService= AppService.getInstance();
    }

    public Adapter_MArtist(Activity context,List<M_Artist> arraylist){
        this.arraylist=arraylist;
        this.mContext=context;
        this.mAppService= AppService.getInstance();
    }

    /**
     * ORs in a full alpha byte and leaves the RGB bits unchanged; for example, 0x00336699 becomes
     * 0xff336699.
     */
    public static int getOpaqueColor(@ColorInt int color) {
        return 0xff000000 | color;
    }

    @Override
    public Adapter_MArtist.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_m_artist_grid, null);
        ItemHolder holder=new ItemHolder(itemView);
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(final ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any entry animation still running, so a recycled view does not carry it into its
        // next bind.
        holder.itemView.clearAnimation();
    }


    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {
        final M_Artist localItem=arraylist.get(position);
        itemHolder.name.setText(localItem.getName());
        // Count-aware plural labels for albums and songs, joined into the one line of text under
        // the name.
        String albumNmber= BoboUtils.makeLabel(mContext, R.plurals.Nalbums, localItem.getAlbumCount());
        String songCount=BoboUtils.makeLabel(mContext, R.plurals.Nsongs, localItem.getSongCount());
        itemHolder.albums.setText(BoboUtils.makeCombinedString(mContext, albumNmber, songCount));
        // Once the default bitmap is cached, each bind reuses it and starts no image load.
        if(mAppService.defaultBitmap!=null){
            itemHolder.artistImage.setImageBitmap(mAppService.defaultBitmap);
        }

        if(mAppService.defaultBitmap==null) {
            // Loads the default picture asynchronously with memory caching, and stores it on
            // AppService when it arrives. Every row shows the same picture, so it does not matter
            // if the holder has been rebound to another row by then.
            ImageLoader.getInstance().loadImage(OriUtil.DEFAULT_CD_DRAWER, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.img).build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mAppService.defaultBitmap = loadedImage;
                    itemHolder.artistImage.setImageBitmap(mAppService.defaultBitmap);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }
            });
        }

        // Picks the slide direction from the scroll direction: binding position 7 after 6 slides
        // up from the bottom, and binding 3 after 4 slides down from the top.
        if(position!=selectedPostion && position!=previousSelectedPostion) {
            Animation animation= AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            itemHolder.itemView.startAnimation(animation);
        }
        // Clears the mark after one bind, so that row animates again on later binds.
        if(position==previousSelectedPostion) previousSelectedPostion=-1;
        lastPosition = position;
        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page gets the artist from these AppService fields, not from intent
                // extras.
                mAppService.artistDetailId=localItem.getId();
                mAppService.artistName=localItem.getName();
                OriUtil.gotoArtistDetailPage(mContext);
            }
        });
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doMyJob's field initializers copy these two values when the menu listener
                // creates the task, so they must be set before popup.show().
                processingPosition = position;
                id = localItem.getId();
                PopupMenu popup = new PopupMenu(mContext, itemHolder.popupMenu, Gravity.END);
                popup.inflate(R.menu.option_album);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // A new task is created for each pick, because an AsyncTask instance runs
                        // only once. Returning false reports the click as not consumed.
                        new doMyJob().execute(item.getItemId());
                        return false;
                    }
                });

                popup.show();
            }
        });
    }

    private class doMyJob extends AsyncTask<Integer, Void, Integer> {
        // The row picked, and its songs, kept apart from the adapter's fields that a later popup
        // or task sets.
        private final long id = Adapter_MArtist.this.id;
        private final int processingPosition = Adapter_MArtist.this.processingPosition;
        private List<M_Song> songList;

        @Override
        protected Integer doInBackground(Integer... params) {
            // Passes the menu item id through unchanged, so onPostExecute can branch on it on the
            // main thread.
            int optionId=params[0];
            songList= ArtistSongLoader.getSongsForArtist(mContext, id);
            return optionId;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Stores this task's songs on the adapter because getSongIds and removeAt read the
            // adapter's field, not the task's.
            Adapter_MArtist.this.songList = songList;
            switch (result){
                case R.id.popup_song_play:
                    // Plays the artist's songs starting from the first one, then opens the
                    // now-playing screen.
                    MusicPlayer.playAll(mContext, getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                    OriUtil.gotoNowPlaying(mContext);
                    break;
                case R.id.popup_song_play_next:
                    MusicPlayer.playNext(mContext,getSongIds(),-1,BoboUtils.IdType.NA);
                    break;
                case R.id.popup_song_addto_queue:
                    MusicPlayer.addToQueue(mContext, getSongIds(), -1, BoboUtils.IdType.NA);
                    break;
                case R.id.popup_song_addto_playlist:
                    // Requires the context to be an AppCompatActivity; with any other Activity the
                    // cast throws ClassCastException.
                    AddPlaylistDialog.newInstance(songList).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                case R.id.popup_song_delete:
                    // Names the artist from the position copied when the popup opened, and hands
                    // this adapter and that position to the dialog together with the song ids.
                    BoboUtils.showDeleteArtistDialog(mContext, arraylist.get(processingPosition).getName(), getSongIds(), Adapter_MArtist.this, processingPosition);
                    break;
            }
        }
    }

    /**
     * Copies the songs' ids in list order. An empty songList gives an empty array, and a null one
     * throws.
     */
    public long[] getSongIds() {
        long[] ret = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            ret[i] = songList.get(i).getId();
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * Swaps in the new list without notifying the RecyclerView, so the caller must trigger a
     * refresh itself.
     */
    public void updateDataSet(List<M_Artist> arrayList){
        this.arraylist=arrayList;
    }

    /**
     * Starts one RefreshQueue task for each song in songList, then drops the row and redraws every
     * row. The songs come from the last finished task, so they belong to the row at position only
     * when that task was started from this row.
     */
    public void removeAt(int position) {
        for (int i = 0; i < songList.size(); i++) {
            new RefreshQueue().execute(songList.get(i).getId());
        }
        arraylist.remove(position);
        notifyDataSetChanged();
    }
}
