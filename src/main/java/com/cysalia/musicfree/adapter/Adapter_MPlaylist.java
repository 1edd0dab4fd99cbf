/*
 * Binds a list of playlists to RecyclerView rows that show each playlist's name and song count,
 * and sends a tapped row to a detail screen through fields on the AppService singleton. When the
 * auto-playlist preference is on, rows 0 to 2 are read as the built-in lists (last added, recently
 * played, top tracks); other rows are stored playlists looked up by id. Binding calls
 * getAlbumArtUri, which loads the row's songs on the UI thread and leaves the count in
 * songCountInt for the text set right after. The row menu records the row in playlistId and
 * selectedPostion, then starts a doMyJob task that loads the songs in the background and, in
 * onPostExecute, plays, queues, renames or asks to delete.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysalia.musicfree.Activity.PlaylistDetailActivity;
import com.cysalia.musicfree.CustomUI.RenamePlaylist;
import com.cysalia.musicfree.Dataloaders.LastAddedLoader;
import com.cysalia.musicfree.Dataloaders.PlaylistLoader;
import com.cysalia.musicfree.Dataloaders.PlaylistSongLoader;
import com.cysalia.musicfree.Dataloaders.SongLoader;
import com.cysalia.musicfree.Dataloaders.TopTracksLoader;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Playlist;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;

import java.util.List;

public class Adapter_MPlaylist extends RecyclerView.Adapter<Adapter_MPlaylist.ItemHolder> {
    private List<M_Playlist> arraylist;
    private Activity mContext;
    /**
     * Written by getAlbumArtUri for the row being bound and read straight after it; when mContext
     * is null it keeps its previous value, 10 at first.
     */
    private int songCountInt=10;
    /**
     * Album id of the first song found by the last getAlbumArtUri call, reset to -1 at the start
     * of each call and left at -1 for an empty row.
     */
    private long firstAlbumID = -1;
    private AppService thisApp = AppService.getInstance();
    /**
     * Snapshot taken in the constructors; the click handlers and getAlbumArtUri query
     * PreferencesUtility again each time instead.
     */
    private boolean showAuto;
    /**
     * playlistId, selectedPostion and songList describe the row of the last menu action: the popup
     * click writes the first two, doMyJob.onPostExecute writes all three, and
     * showDeletePlaylistDialog and getSongIds read them.
     */
    long playlistId;
    int selectedPostion;
    List<M_Song> songList;

    public Adapter_MPlaylist(Activity context, List<M_Playlist> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        this.showAuto = PreferencesUtility.getInstance(mContext).showAutoPlaylist();

    }
    /**
     * Leaves arraylist null, so getItemCount reports 0 rows until updateDataSet supplies a list.
     */
    public Adapter_MPlaylist(Activity context) {
        this.mContext = context;
        this.showAuto = PreferencesUtility.getInstance(mContext).showAutoPlaylist();
    }
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_m_playlist, viewGroup, false);
        ItemHolder ml = new ItemHolder(v);
        return ml;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {

        final int position = i;
        // position and localItem are captured as finals so the listeners below act on the row as
        // it was at bind time.
        final M_Playlist localItem = arraylist.get(i);

        itemHolder.title.setText(localItem.getName());

        // Updates songCountInt for this playlist
        getAlbumArtUri(i,localItem.getId());

        // songCountInt was just set for this row, so a playlist of 12 songs shows " 12 " followed
        // by the localized songs label.
        itemHolder.totalSong.setText(" " + String.valueOf(songCountInt) + " " + mContext.getString(R.string.songs));



        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisApp.playlistName = localItem.getName();
                // Row index picks the playlist type, e.g. position 1 gives FLAP_RECENT_PLAYED and
                // position 4 gives FLAP_OTHER_TYPE.
                switch (position){
                    case 0:thisApp.flap_Playlist_Type=OriUtil.FLAP_LASTED;
                        break;
                    case 1:thisApp.flap_Playlist_Type=OriUtil.FLAP_RECENT_PLAYED;
                        break;
                    case 2:thisApp.flap_Playlist_Type=OriUtil.FLAP_MY_TOPTRACK;
                        break;
                    default:thisApp.flap_Playlist_Type=OriUtil.FLAP_OTHER_TYPE;
                        break;
                }
                // The intent carries no extras; the row reaches the next screen only through the
                // AppService fields set above, so they are written before it starts.
                thisApp.playlistDetailId = localItem.getId();
                gotoPlaylistDetailPage();

            }
        });
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With auto playlists off, every row is a stored playlist.
                switch (PreferencesUtility.getInstance(mContext).showAutoPlaylist() ? position : 3){
                    case 0:thisApp.flap_Playlist_Type=OriUtil.FLAP_LASTED;
                        break;
                    case 1:thisApp.flap_Playlist_Type=OriUtil.FLAP_RECENT_PLAYED;
                        break;
                    case 2:thisApp.flap_Playlist_Type=OriUtil.FLAP_MY_TOPTRACK;
                        break;
                    default:thisApp.flap_Playlist_Type=OriUtil.FLAP_OTHER_TYPE;
                        break;
                }
                // Stored for doMyJob, which copies these fields when it is constructed.
                selectedPostion = position;
                playlistId = localItem.getId();
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(mContext, itemHolder.popupMenu, Gravity.END);

                // The two position checks split the rows with no gap: built-in rows 0 to 2 get the
                // default menu, later rows get the full playlist menu.
                if(PreferencesUtility.getInstance(mContext).showAutoPlaylist()){
                    if(position<=2){
                        popup.inflate(R.menu.option_playlist_default);
                    }
                    if(position>2){
                        popup.inflate(R.menu.option_playlist);
                    }
                }
                else{
                    popup.inflate(R.menu.option_playlist);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The task is created when the item is clicked, so its field initializers
                        // capture the type, id and row set by this popup; the menu item id goes in
                        // as the task parameter and comes back unchanged as onPostExecute's
                        // result.
                        new doMyJob().execute(item.getItemId());
                        return false;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != arraylist ? arraylist.size() : 0);
    }
    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller needs to
     * do that.
     */
    public void updateDataSet(List<M_Playlist> arraylist) {
        this.arraylist = arraylist;

    }
    private void gotoPlaylistDetailPage() {
        Intent intent = new Intent(mContext, PlaylistDetailActivity.class);
        mContext.startActivity(intent);

    }
    public class ItemHolder extends RecyclerView.ViewHolder{

        View container;
        protected TextView title;
        protected TextView totalSong;
        ImageView popupMenu;

        public ItemHolder(View view){
            super(view);
            this.container = view;
            this.title = (TextView)view.findViewById(R.id.mplaylist_title);
            this.totalSong = (TextView)view.findViewById(R.id.mplaylist_totoalSong);
            this.popupMenu = (ImageView)view.findViewById(R.id.mplaylist_popupmenu);
        }
    }
    /**
     * Returns the album-art URI string of the row's first song, "nosongs" for an empty row or null
     * without a context, and sets songCountInt and firstAlbumID along the way. With auto playlists
     * on, index 0 loads last added, 1 recent songs, 2 top tracks and any other index the stored
     * playlist by id; with them off, every index loads by id. All loads run synchronously on the
     * calling thread.
     */
    private String getAlbumArtUri(int i,long idInPlaylist) {
        String ret;
        if(mContext!= null){
            firstAlbumID = -1;
            if(PreferencesUtility.getInstance(mContext).showAutoPlaylist()){
                switch (i){
                    case 0:
                        List<M_Song> lastSong = LastAddedLoader.getLastAddedSongs(mContext);
                        songCountInt = lastSong.size();
                        if(songCountInt != 0)
                        {
                            firstAlbumID =lastSong.get(0).getAlbumId();
                            ret = BoboUtils.getAlbumArtUri(firstAlbumID).toString();
                        }
                        else{
                            ret = "nosongs";
                        }
                        break;
                    case 1:
                        // The loader is constructed with the query type just before the static
                        // getCursor call, and the cursor read here depends on that order; the
                        // instance itself is not kept.
                        new TopTracksLoader(mContext, TopTracksLoader.QueryType.RecentSongs);
                        List<M_Song> tempSong = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        songCountInt = tempSong.size();
                        if(songCountInt != 0)
                        {
                            firstAlbumID =tempSong.get(0).getAlbumId();
                            ret = BoboUtils.getAlbumArtUri(firstAlbumID).toString();
                        }
                        else{
                            ret = "nosongs";
                        }
                        break;
                    case 2:
                        new TopTracksLoader(mContext, TopTracksLoader.QueryType.TopTracks);
                        List<M_Song> temp2Song = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        songCountInt = temp2Song.size();
                        if(songCountInt != 0)
                        {
                            firstAlbumID =temp2Song.get(0).getAlbumId();
                            ret = BoboUtils.getAlbumArtUri(firstAlbumID).toString();
                        }
                        else{
                            ret = "nosongs";
                        }
                        break;
                    default:
                        List<M_Song> allSongInPlaylist = PlaylistSongLoader.getSongsInPlaylist(mContext, idInPlaylist);
                        songCountInt = allSongInPlaylist.size();
                        if(songCountInt != 0)
                        {
                            firstAlbumID =allSongInPlaylist.get(0).getAlbumId();
                            ret = BoboUtils.getAlbumArtUri(firstAlbumID).toString();
                        }
                        else{
                            ret = "nosongs";
                        }
                        break;
                }
            }else{
                List<M_Song> allSongInPlaylist = PlaylistSongLoader.getSongsInPlaylist(mContext, idInPlaylist);
                songCountInt = allSongInPlaylist.size();
                if(songCountInt != 0)
                {
                    firstAlbumID =allSongInPlaylist.get(0).getAlbumId();
                    ret = BoboUtils.getAlbumArtUri(firstAlbumID).toString();
                }
                else{
                    ret = "nosongs";
                }
            }
        }else{
            ret = null;
        }
        return ret;
    }
    /**
     * Copies the ids of songList in order; onPostExecute sets songList before any menu action
     * calls this.
     */
    public long[] getSongIds() {
        long[] ret = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            ret[i] = songList.get(i).getId();
        }
        return ret;
    }
    /**
     * On confirm, deletes the stored playlist by playlistId, then drops row selectedPostion from
     * arraylist and rebinds every row; cancel only dismisses.
     */
    private void showDeletePlaylistDialog() {
        new MaterialDialog.Builder(mContext)
                .title(mContext.getString(R.string.delete_playlist))
                .content(mContext.getString(R.string.confirm) + " " + arraylist.get(selectedPostion).getName() +  " ?")
                .positiveText(mContext.getString(R.string.confirm_delete))
                .negativeText(mContext.getString(R.string.confirm_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PlaylistLoader.deletePlaylists(mContext,playlistId);
                        arraylist.remove(selectedPostion);
                        Adapter_MPlaylist.this.notifyDataSetChanged();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Loads the chosen row's songs off the UI thread, then runs the picked menu action back on it.
     */
    private class doMyJob extends AsyncTask<Integer,Void,Integer>{
        // The row picked, and its songs, kept apart from the fields that a later popup or task
        // sets.
        private final int type = thisApp.flap_Playlist_Type;
        private final long playlistId = Adapter_MPlaylist.this.playlistId;
        private final int selectedPostion = Adapter_MPlaylist.this.selectedPostion;
        /**
         * Starts as the adapter's current list, so a type that matches no case below leaves it
         * unchanged.
         */
        private List<M_Song> songList = Adapter_MPlaylist.this.songList;

        @Override
        protected Integer doInBackground(Integer... params) {
            int optionId = params[0];
            // The cursor is prepared with RecentSongs for the recently played type and TopTracks
            // for every other type, including ones whose case below does not read it.
            new TopTracksLoader(mContext, type == OriUtil.FLAP_RECENT_PLAYED ? TopTracksLoader.QueryType.RecentSongs : TopTracksLoader.QueryType.TopTracks);
            switch (type){
                case OriUtil.FLAP_LASTED:songList = LastAddedLoader.getLastAddedSongs(mContext);break;
                case OriUtil.FLAP_RECENT_PLAYED:songList = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                    break;
                case OriUtil.FLAP_MY_TOPTRACK:songList = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                    break;
                case OriUtil.FLAP_OTHER_TYPE:songList = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistId);
                    break;
                default:break;
            }
            return optionId;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Back on the UI thread, this task's row is copied into the adapter fields so
            // getSongIds and showDeletePlaylistDialog see it and not the row of a later popup.
            Adapter_MPlaylist.this.songList = songList;
            Adapter_MPlaylist.this.playlistId = playlistId;
            Adapter_MPlaylist.this.selectedPostion = selectedPostion;
            // The result is the clicked menu item id; an id with no case here does nothing.
            switch (result) {
                case R.id.popup_song_play:

                    // Plays the whole list starting from its first song, then opens the
                    // now-playing screen.
                    MusicPlayer.playAll(mContext, getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                    OriUtil.gotoNowPlaying(mContext);
                    break;
                case R.id.popup_song_play_next:

                    MusicPlayer.playNext(mContext, getSongIds(), -1, BoboUtils.IdType.NA);
                    break;

                case R.id.popup_song_addto_queue:
                    MusicPlayer.addToQueue(mContext, getSongIds(), -1, BoboUtils.IdType.NA);
                    break;

                case R.id.popup_song_delete:

                    showDeletePlaylistDialog();
                    break;
                case R.id.popup_rename_playlist:
                    RenamePlaylist renamePlaylistDialog = RenamePlaylist.newInstance(playlistId);
                    // The cast requires the host activity to be an AppCompatActivity; any other
                    // Activity throws ClassCastException here.
                    renamePlaylistDialog.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "");
                    break;
            }
        }
    }
}
