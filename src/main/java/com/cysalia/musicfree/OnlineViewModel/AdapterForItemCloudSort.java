/*
 * Adapter for the playback queue, rendering ItemCloud rows like the track list plus a
 * MusicVisualizer on the row at MusicPlayer's current queue position. A tap streams the list
 * immediately from that row with isUserTouch set. The popup offers play, play next, queue removal
 * and favorite add or remove. Play next and queue removal change both MusicPlayer's queue and this
 * adapter's own items list, then redraw every row. A caller can use notifySelectedItemChange to
 * redraw the old and new selected rows.
 */
package com.cysalia.musicfree.OnlineViewModel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.widgets.MusicVisualizer;

import java.util.ArrayList;

public class AdapterForItemCloudSort extends RecyclerView.Adapter<AdapterForItemCloudSort.MyViewHolder> {
    private ArrayList<ItemCloud> items;
    private Activity context;
    AppService mAppService = AppService.getInstance();

    /**
     * Changed only by notifySelectedItemChange; -1 means no row has been selected yet.
     */
    private int selectedPostion = -1;
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title, author,totalView,totalLiked;
        ImageView imageThumb,popup;
        View container;
        private MusicVisualizer visualizer;


        public MyViewHolder(View view) {
            super(view);
            container = view;
            imageThumb = view.findViewById(R.id.item_cloud_imageThumb);
            title = view.findViewById(R.id.item_cloud_txt_title);
            author = view.findViewById(R.id.item_cloud_txt_author);
            totalView= view.findViewById(R.id.item_cloud_txt_totalView);
            totalLiked = view.findViewById(R.id.item_cloud_txt_totalLiked);
            popup=view.findViewById(R.id.m_popupmenu);
            visualizer = view.findViewById(R.id.mqueue_visualizer);
        }
    }
    public void updateListItem(ArrayList<ItemCloud>ListItem)
    {
        items=ListItem;
    }

    public AdapterForItemCloudSort(Activity context, ArrayList<ItemCloud>items) {
        this.context=context;
        this.items = items;
    }

    private View itemView;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_o_cloud_queue, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ItemCloud item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.author.setText(item.getAuthor());
        holder.totalView.setText(item.getView_count());
        holder.totalLiked.setText(item.getLike_count());
        if(item.getImageThumb_Url() != null)
            Picasso.with(context).load(item.getImageThumb_Url()).into(holder.imageThumb);

        // show the visualizer only on the currently playing queue item
        if(position == MusicPlayer.getQueuePosition()) {
            // Dark theme uses yellow; any other theme uses the purple colour resource.
            int color;
            if(mAppService.APP_THEME == OriUtil.DARK_THEME) {
                color = Color.YELLOW;
            }
            else
            {
                color = ContextCompat.getColor(context,R.color.purple);
            }
            // When playback is paused, the visualizer is hidden even on the current row.
            if (MusicPlayer.isPlaying()) {
                holder.visualizer.setVisibility(View.VISIBLE);
                holder.visualizer.setColor(color);
            } else {
                holder.visualizer.setVisibility(View.GONE);
            }
        } else {
            holder.visualizer.setVisibility(View.GONE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppService.isStreamingMusic = true;
                // Redraws the tapped row. isUserTouch is set before streamAll so the flag is
                // already in place when streaming begins.
                notifyItemChanged(position);

                mAppService.isUserTouch = true;
                MusicPlayer.streamAll(items, position, false);
            }
        });
        holder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Handler handler = new Handler();
                PopupMenu popup = new PopupMenu(context,holder.popup, Gravity.END);
                if(mAppService.isInFavoriteList(items.get(position)))
                    popup.inflate(R.menu.song_cloud_favorite_sort_option);
                else
                    popup.inflate(R.menu.song_cloud_sort_option);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId())
                        {
                            case R.id.popup_song_play:
                                // Unlike the track list, this entry only delays streaming by 100
                                // ms and does not count opens, show ads or navigate.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MusicPlayer.streamAll(items, position, false);
                                    }
                                }, 100);

                                break;

                            case R.id.popup_song_play_next:
                                // Example: with the queue at position 2 and five items, the track
                                // is added at 3 in the player and in items, so the list becomes
                                // six rows with this track twice.
                                int nextPosition = MusicPlayer.getQueuePosition()+1;
                                MusicPlayer.addSongtoPlayingList(items.get(position),nextPosition);
                                // The clamp keeps ArrayList.add in range, since it needs index <=
                                // size. Example: queue at 9 with five items gives 10, clamped to
                                // 5, which appends. MusicPlayer has already been given the
                                // unclamped value.
                                if(nextPosition > items.size())
                                    nextPosition = items.size();
                                // Inserts the same ItemCloud object again, so both rows show this
                                // track.
                                items.add(nextPosition, items.get(position));
                                notifyDataSetChanged();

                                break;
                            case R.id.popup_song_addto_playlist:
                                mAppService.itemcloudsYouHaveLiked.add(items.get(position));
                                OriUtil.addLike(context, items.get(position));
                                mAppService.isNeedToReloadLiked = true;
                                break;
                            case R.id.popup_song_remove_queue:
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MusicPlayer.removeStreamQueue(position);
                                        // The position was captured when the popup opened, and the
                                        // list can shrink during the 100 ms delay. The bounds
                                        // check keeps remove from throwing.
                                        if(position < items.size())
                                            items.remove(position);
                                        notifyDataSetChanged();
                                    }
                                },100);
                                break;
                            case R.id.popup_song_remove_from_favorite:
                                OriUtil.removeLike(context, items.get(position).getId());
                                for(int i =0;i < mAppService.itemcloudsYouHaveLiked.size();i++)
                                {
                                    if(mAppService.itemcloudsYouHaveLiked.get(i).getId().equals(items.get(position).getId()))
                                    {
                                        mAppService.itemcloudsYouHaveLiked.remove(i);
                                        break;
                                    }
                                }
                                mAppService.isNeedToReloadLiked = true;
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
     * Example: moving the selection from 2 to 5 redraws row 2 and then row 5.
     */
    public void notifySelectedItemChange(int position)
    {
        notifyItemChanged(selectedPostion);
        selectedPostion = position;
        notifyItemChanged(selectedPostion);
    }

    /**
     * Returns the same list object the adapter binds from, so a caller's changes affect the rows.
     */
    public ArrayList<ItemCloud> getSongsList() {
        return items;
    }
    @Override
    public int getItemCount() {
        // Reflects insertions and removals made by the popup actions.
        return items.size();
    }
}
