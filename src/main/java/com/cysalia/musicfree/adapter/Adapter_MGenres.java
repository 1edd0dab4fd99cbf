/*
 * Lists genres with each one's name, song count and a 1-based row number in place of artwork,
 * opens a genre's detail page on tap, and runs song actions from each row's popup. A tap stores
 * the genre's name and id on AppService and starts GenresDetailActivity with no extras. Opening a
 * popup records the genre id and row position; the chosen action starts a doMyJob that loads the
 * genre's songs in the background. Then, on the main thread, it stores the songs in songList and
 * branches on the menu item. Delete passes this adapter and the position to a dialog, and removeAt
 * refreshes the queue for each stored song and drops the row.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.cysalia.musicfree.Activity.GenresDetailActivity;
import com.cysalia.musicfree.CustomUI.AddPlaylistDialog;
import com.cysalia.musicfree.Dataloaders.GenresSongLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Genres;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.RefreshQueue;

import java.util.List;

public class Adapter_MGenres extends RecyclerView.Adapter<Adapter_MGenres.ItemHolder> {

    /**
     * Holds each row's views; albumArt is a TextView that shows the row number instead of a
     * picture.
     */
    public  class ItemHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView totalSong;
        protected TextView albumArt;
        ImageView popupMenu;
        View container;

        public ItemHolder(View view) {
            super(view);
            container = view;
            title = (TextView) view.findViewById(R.id.mgenres_title);
            totalSong = (TextView) view.findViewById(R.id.mgenres_totoalSong);
            this.popupMenu = (ImageView) view.findViewById(R.id.mgenres_popupmenu);
            this.albumArt = (TextView) view.findViewById(R.id.mgenres_Art);
        }
    }

    /**
     * Null until the two-argument constructor or updateDataSet supplies it; getItemCount reports
     * zero rows for null.
     */
    private List<M_Genres> arraylist;
    private Activity mContext;
    private int lastPosition = 0;
    /**
     * Genre id of the row whose popup opened. doMyJob's field initializer reads it, so it must be
     * set before the task is created.
     */
    long id;
    /**
     * Captured with id when a popup opens. Each doMyJob keeps its own copy of both from when its
     * action was picked.
     */
    int processingPosition;
    /**
     * Songs stored by the most recent task to finish; getSongIds and removeAt throw while it is
     * null.
     */
    private List<M_Song> songList;
    /**
     * Shared singleton that receives the tapped genre for the detail page.
     */
    AppService thisApp;

    /**
     * Leaves arraylist null, so no rows show until updateDataSet is called.
     */
    public Adapter_MGenres(Activity context) {
        this.mContext=context;
        this.thisApp = AppService.getInstance();
    }

    public Adapter_MGenres(Activity context,List<M_Genres> arraylist){
        this.arraylist=arraylist;
        this.mContext=context;
        this.thisApp = AppService.getInstance();
    }

    @Override
    public Adapter_MGenres.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent but without attaching, so the root's layout attributes apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_m_genres, viewGroup, false);
        ItemHolder holder=new ItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {
        final M_Genres localItem=arraylist.get(position);
        itemHolder.title.setText(localItem.getName());
        itemHolder.totalSong.setText(" "+String.valueOf(localItem.getSongCount())+" "+mContext.getString(R.string.songs));
        // Shows the 1-based position: row 0 shows "1" and row 9 shows "10".
        itemHolder.albumArt.setText(String.valueOf(position+1));
        // Slides up from the bottom when the position rises past the last bound one, for example 8
        // after 7, and otherwise down from the top.
        Animation animation= AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        itemHolder.itemView.startAnimation(animation);
        lastPosition = position;

        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page gets the genre from these AppService fields, since the intent
                // carries nothing.
                thisApp.genresName=localItem.getName();
                thisApp.genresDetailId=localItem.getId();
                gotoGenresDetailPage();
            }
        });

        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processingPosition=position;
                id= localItem.getId();
                PopupMenu popup = new PopupMenu(mContext, itemHolder.popupMenu, Gravity.END);
                popup.inflate(R.menu.option_album_artist);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // A new task is created for each pick, because an AsyncTask instance runs
                        // only once; returning false leaves the click unconsumed.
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
        private final long id = Adapter_MGenres.this.id;
        private final int processingPosition = Adapter_MGenres.this.processingPosition;
        private List<M_Song> songList;

        @Override
        protected Integer doInBackground(Integer... params) {
            int optionId=params[0];
            // Queries the genre's songs on the background thread.
            songList= GenresSongLoader.getSongsForGenres(mContext, id);
            return optionId;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Stores the songs on the adapter first, because getSongIds and removeAt read the
            // adapter's field.
            Adapter_MGenres.this.songList = songList;
            switch (result){
                case R.id.popup_song_play:
                    // Plays the genre's songs starting from the first one, then opens the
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
                    // The cast requires the context to be an AppCompatActivity and throws
                    // otherwise.
                    AddPlaylistDialog.newInstance(songList).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                case R.id.popup_song_delete:
                    // Uses the position copied when the popup opened to name the genre, and passes
                    // it along with this adapter and the ids.
                    BoboUtils.showDeleteGenresDialog(mContext,arraylist.get(processingPosition).getName(), getSongIds(), Adapter_MGenres.this, processingPosition);
                    break;

            }
        }
    }

    /**
     * Copies songList's ids in list order; an empty list gives an empty array.
     */
    public long[] getSongIds() {
        long[] ret = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            ret[i] = songList.get(i).getId();
        }
        return ret;
    }

    private void gotoGenresDetailPage() {
        Intent intent=new Intent(mContext,GenresDetailActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to refresh the view.
     */
    public void updateDataSet(List<M_Genres> arraylist){
        this.arraylist=arraylist;
    }

    /**
     * Starts one RefreshQueue task for each stored song, then removes the row and redraws all
     * rows. The songs come from the last finished task, which may have been started from a
     * different row.
     */
    public void removeAt(int position) {
        for (int i = 0; i < songList.size(); i++) {
            new RefreshQueue().execute(songList.get(i).getId());
        }
        arraylist.remove(position);
        notifyDataSetChanged();
    }
}
