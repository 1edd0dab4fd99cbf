/*
 * Lists music folders with each one's title and song count, opens a folder's detail page on tap,
 * and runs play, queue and delete actions from each row's popup. A tap stores the folder's name
 * and path on AppService and then starts FolderDetailActivity with no extras. Opening a popup
 * records the folder path and the row position. The chosen action starts a doMyJob that, in the
 * background, filters AppService.allSongs down to that folder; then, on the main thread, it writes
 * its values back to the adapter before acting. Delete asks for confirmation, deletes the files
 * directly inside the folder, flags AppService to reload and removes the row.
 */
package com.cysalia.musicfree.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysalia.musicfree.Activity.FolderDetailActivity;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyMusicViewModel.M_Folder;
import com.cysalia.musicfree.MyMusicViewModel.M_Song;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.BoboUtils;
import com.cysalia.musicfree.utils.OriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Adapter_MFolder extends RecyclerView.Adapter<Adapter_MFolder.ItemHolder> {
    /**
     * Null until the two-argument constructor or updateDataSet supplies it; getItemCount treats
     * null as zero rows.
     */
    private List<M_Folder> arraylist;
    private Activity mContext;
    /**
     * Set with folderPath when a popup opens. Each doMyJob keeps its own copy of both from when its
     * action was picked, and puts them back before the delete dialog reads them.
     */
    int selectedPostion;
    private View itemView;
    /**
     * Path of the folder whose popup opened. The confirm button's callback reads this field when
     * the button is clicked, not when the dialog is built.
     */
    String folderPath;
    /**
     * Songs stored by the most recent task to finish, and read by getSongIds; null until a task
     * has finished.
     */
    List<M_Song> songList;

    private int previousSelectedPostion = -1;
    /**
     * Position of the row bound last, used to choose the slide direction of the next row.
     */
    private int lastPosition = 0;
    /**
     * Shared singleton that supplies allSongs, receives the tapped folder and holds the reload
     * flags.
     */
    AppService thisApp;

    public Adapter_MFolder(Activity context,List<M_Folder> arraylist){
        this.arraylist=arraylist;
        this.mContext=context;
        this.thisApp = AppService.getInstance();
    }

    /**
     * Leaves arraylist null, so no rows show until updateDataSet is called.
     */
    public Adapter_MFolder(Activity context) {
        this.mContext = context;
        this.thisApp = AppService.getInstance();
    }

    @Override
    public Adapter_MFolder.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent but without attaching, so the root's layout attributes apply
        // and the RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_m_folder, viewGroup, false);
        ItemHolder holder=new ItemHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {
        final M_Folder localItem=arraylist.get(position);
        itemHolder.title.setText(localItem.getTitle());
        // Builds text such as " 12 " followed by the songs string, for a folder of 12 songs.
        itemHolder.totalSong.setText(" "+String.valueOf(localItem.getTotalSong())+" "+mContext.getString(R.string.songs));

        // Every bind animates. A position above the previous one slides up from the bottom, for
        // example 5 after 4, and a lower one slides down from the top.
        Animation animation= AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        itemHolder.itemView.startAnimation(animation);
        lastPosition = position;
        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FolderDetailActivity gets the folder from these AppService fields, since the
                // intent carries nothing.
                thisApp.folderName=localItem.getTitle();
                thisApp.folderPath=localItem.getPath();
                gotoFolderDetailPage();
            }
        });
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doMyJob's field initializers copy these values when the task is created in the
                // menu listener.
                folderPath = localItem.getPath();
                selectedPostion = position;
                PopupMenu popup = new PopupMenu(mContext, itemHolder.popupMenu, Gravity.END);
                popup.inflate(R.menu.option_playlist);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // A new task is created for each pick, since an AsyncTask instance runs
                        // once. Returning false leaves the click unconsumed.
                        new doMyJob().execute(item.getItemId());
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    private void gotoFolderDetailPage() {
        Intent intent=new Intent(mContext,FolderDetailActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    public void updateDataSet(List<M_Folder> arraylist){
        this.arraylist=arraylist;
    }

    /**
     * Inner holder that finds each row's title, count and popup views once.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView totalSong;
        protected ImageView albumArt;
        ImageView popupMenu;
        View container;

        public ItemHolder(View view) {
            super(view);
            container = view;
            title = (TextView) view.findViewById(R.id.mfolder_title);
            totalSong = (TextView) view.findViewById(R.id.mfolder_totoalSong);
            this.popupMenu = (ImageView) view.findViewById(R.id.mfolder_popupmenu);
        }
    }

    /**
     * Copies the ids of songList in order. An empty list gives an empty array, and a null one
     * throws.
     */
    public long[] getSongIds() {
        long[] ret = new long[songList.size()];
        for (int i = 0; i < songList.size(); i++) {
            ret[i] = songList.get(i).getId();
        }
        return ret;
    }

    private class doMyJob extends AsyncTask<Integer, Void, Integer> {
        // The row picked, and its songs, kept apart from the adapter's fields that a later popup
        // or task sets.
        private final String folderPath = Adapter_MFolder.this.folderPath;
        private final int selectedPostion = Adapter_MFolder.this.selectedPostion;
        private List<M_Song> songList;

        @Override
        protected Integer doInBackground(Integer... params) {
            int optionId=params[0];
            // Filters the cached song list on the background thread, so nothing is queried from
            // storage here.
            songList=getSongsOfFolder(thisApp.allSongs, folderPath);
            return optionId;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // getSongIds reads the adapter's songList, so this must come before the switch.
            Adapter_MFolder.this.songList = songList;
            Adapter_MFolder.this.folderPath = folderPath;
            Adapter_MFolder.this.selectedPostion = selectedPostion;
            // Menu ids without a case here are ignored.
            switch (result){
                case R.id.popup_song_play:
                    MusicPlayer.playAll(mContext, getSongIds(), 0, -1, BoboUtils.IdType.NA, false);
                    OriUtil.gotoNowPlaying(mContext);
                    break;
                case R.id.popup_song_play_next:
                    MusicPlayer.playNext(mContext,getSongIds(),-1,BoboUtils.IdType.NA);
                    break;
                case R.id.popup_song_addto_queue:
                    MusicPlayer.addToQueue(mContext, getSongIds(), -1, BoboUtils.IdType.NA);
                    break;
                case R.id.popup_song_delete:
                    showDeleteFolderDialog();
                    break;
            }

        }
    }

    /**
     * Builds a confirmation message from the confirm string and the title of the row at
     * selectedPostion, for example the confirm text followed by " Rock ?".
     */
    private void showDeleteFolderDialog() {
        new MaterialDialog.Builder(mContext).title(mContext.getString(R.string.delete_folder)).
                content(mContext.getString(R.string.confirm) + " " + arraylist.get(selectedPostion).getTitle() + " ?")
                .positiveText(mContext.getString(R.string.confirm_delete))
                .negativeText(mContext.getString(R.string.confirm_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deletes the files first, then removes the row at the position recorded
                        // for this popup and redraws every row.
                        deleteFolder(folderPath);
                        arraylist.remove(selectedPostion);
                        notifyDataSetChanged();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Keeps the songs whose folder path equals path exactly, in their original order. A song in
     * "/music/a" matches "/music/a", but one in "/music/a/b" does not, and no song matches a null
     * path.
     */
    private List<M_Song> getSongsOfFolder(ArrayList<M_Song> songs, String path) {
        ArrayList<M_Song> arrayList= new ArrayList<>();
        for(int i=0; i<songs.size(); i++){
            if(songs.get(i).getFolderPath().equals(path)){
                arrayList.add(songs.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Deletes only the direct children of the directory and ignores each delete result.
     * File.delete fails on a non-empty subdirectory, so nested folders stay, and the directory
     * itself is never removed.
     */
    private void deleteFolder(String folderPath) {
        File dir = new File(folderPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null if the directory cannot be read, and then the loop does not run.
            for (int i = 0; children != null && i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
        // isNeedToReloadFolder is cleared after enableReloadData, so it ends up false whatever
        // that call set.
        thisApp.enableReloadData();
        thisApp.isNeedToReloadFolder=false;

    }
}
