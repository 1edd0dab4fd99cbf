/*
 * Binds a list of ItemCloud tracks into RecyclerView rows showing title, author, view and like
 * counts and a Picasso thumbnail, and wires each row to streaming and a popup menu. A row tap, or
 * the menu's play entry, queues MusicPlayer.streamAll over the whole list from that position after
 * 100 ms, then either shows an interstitial ad or opens the now-playing screen. The three position
 * fields record which rows a tap redraws, so onBindViewHolder can leave those rows unanimated.
 * Favorite add and remove update both AppService's liked list and OriUtil's stored likes, then
 * flag the liked list for reload.
 */
package com.cysalia.musicfree.OnlineViewModel;

import android.app.Activity;
import android.os.Handler;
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

import com.squareup.picasso.Picasso;
import com.cysalia.musicfree.MusicPlayer;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

import java.util.ArrayList;

public class AdapterForItemCloud extends RecyclerView.Adapter<AdapterForItemCloud.MyViewHolder> {
    private ArrayList<ItemCloud> items;
    private Activity context;
    AppService mAppService = AppService.getInstance();
    /**
     * Adapter position of the last tapped row; -1 means no row has been tapped yet.
     */
    private int selectedPostion = -1;
    /**
     * Row that lost the selection on the latest tap. It is reset to -1 once that row has been
     * rebound, so later scroll rebinds animate it again.
     */
    private int previousSelectedPostion = -1;
    /**
     * Position bound most recently. The next bind compares against it to choose the slide
     * direction.
     */
    private int lastPosition = 0;

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // A row that scrolls off mid-animation would otherwise carry the running slide into its
        // next binding.
        holder.itemView.clearAnimation();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title, author,totalView,totalLiked;
        ImageView imageThumb,popup;
        View container;


        public MyViewHolder(View view) {
            super(view);
            container = view;
            imageThumb = view.findViewById(R.id.item_cloud_imageThumb);
            title = view.findViewById(R.id.item_cloud_txt_title);
            author = view.findViewById(R.id.item_cloud_txt_author);
            totalView= view.findViewById(R.id.item_cloud_txt_totalView);
            totalLiked = view.findViewById(R.id.item_cloud_txt_totalLiked);
            popup=view.findViewById(R.id.m_popupmenu);
        }
    }
    /**
     * Only swaps the list reference and calls no notify method, so the caller must notify for rows
     * to redraw.
     */
    public void updateListItem(ArrayList<ItemCloud>ListItem)
    {
        items=ListItem;
    }

    public AdapterForItemCloud(Activity context, ArrayList<ItemCloud>items) {
        this.context=context;
        this.items = items;
    }

    private View itemView;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_o_cloud, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ItemCloud item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.author.setText(item.getAuthor());
        holder.totalView.setText(item.getView_count());
        holder.totalLiked.setText(item.getLike_count());
        // When the URL is null, any pending load into this recycled view is cancelled and its
        // drawable cleared, so a late request or the previous track's thumbnail cannot show on
        // this row.
        if(item.getImageThumb_Url() != null)
            Picasso.with(context).load(item.getImageThumb_Url()).into(holder.imageThumb);
        else {
            Picasso.with(context).cancelRequest(holder.imageThumb);
            holder.imageThumb.setImageDrawable(null);
        }

        if(position == selectedPostion)
        {
        }
        // animate items that are not part of the current selection change
        if(position != selectedPostion && position != previousSelectedPostion)
        {
            // Scrolling down binds 5 after 4, so 5 > 4 picks up_from_bottom. Scrolling back up
            // binds 3 after 8, which picks down_from_top.
            Animation animation = AnimationUtils.loadAnimation(context,(position>lastPosition) ?  R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
        }

        // Only the first rebind after a selection change is skipped for this row.
        if(position == previousSelectedPostion)
        {
            previousSelectedPostion=-1;
        }
        lastPosition=position;

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppService.isStreamingMusic = true;
                // Redraws the old selected row, then the new one. Because both positions are
                // recorded before the rebind happens, the check above keeps both rows still.
                notifyItemChanged(selectedPostion);

                previousSelectedPostion=selectedPostion;

                selectedPostion = position;
                notifyItemChanged(selectedPostion);

                // The Handler is created on the UI thread, and the 100 ms delay means the ad or
                // navigation code below runs before streamAll starts.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.streamAll(items, position, false);
                    }
                }, 100);

                // every 7th open shows an interstitial ad if one is loaded
                mAppService.openCount++;
                // Example: openCount goes from 6 to 7, and 7 % 7 == 0, so if an ad is loaded it is
                // shown instead of navigating. At 8 the now-playing screen opens. The counter
                // lives in the AppService singleton and is shared with the popup's play entry.
                if(mAppService.openCount % 7 == 0 && mAppService.checkInterstitialAdLoaded())
                {
                    mAppService.isNeedToNavigation=true;
                    mAppService.showAds();
                }
                else
                    OriUtil.gotoNowPlaying(context);

            }
        });
        holder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Handler handler = new Handler();
                // The popup is anchored to the row's overflow icon. It inflates one of two menu
                // resources depending on whether AppService already counts this track as a
                // favorite.
                PopupMenu popup = new PopupMenu(context,holder.popup, Gravity.END);
                if(mAppService.isInFavoriteList(items.get(position)))
                    popup.inflate(R.menu.song_cloud_favorite_option);
                else
                    popup.inflate(R.menu.song_cloud_option);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId())
                        {
                            case R.id.popup_song_play:
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MusicPlayer.streamAll(items, position, false);
                                    }
                                }, 100);
                                mAppService.openCount++;
                                if(mAppService.openCount % 7 == 0 && mAppService.checkInterstitialAdLoaded())
                                {
                                    mAppService.isNeedToNavigation=true;
                                    mAppService.showAds();
                                }
                                else
                                    OriUtil.gotoNowPlaying(context);
                                break;

                            case R.id.popup_song_play_next:
                                // Inserts right after the current queue entry; for example, with
                                // the queue at position 3 the track goes in at 4.
                                int nextPosition = MusicPlayer.getQueuePosition()+1;
                                MusicPlayer.addSongtoPlayingList(items.get(position),nextPosition);
                                break;
                            case R.id.popup_song_addto_queue:
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MusicPlayer.addSongtoPlayingList(items.get(position),1000);

                                    }
                                }, 100);

                                break;
                            case R.id.popup_song_addto_playlist:
                                // Adds the track to the in-memory liked list and to OriUtil's
                                // stored likes, and sets a flag so the liked list is reloaded.
                                mAppService.itemcloudsYouHaveLiked.add(items.get(position));
                                OriUtil.addLike(context, items.get(position));
                                mAppService.isNeedToReloadLiked = true;
                                break;
                            case R.id.popup_song_remove_from_favorite:
                                OriUtil.removeLike(context, items.get(position).getId());
                                // Linear search by id equality that removes only the first match.
                                // The break stops iteration right after the removal has shifted
                                // later indices.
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
                        // Returning false reports the click as unhandled to PopupMenu; the chosen
                        // action has already run by then.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the current list, including one swapped in by updateListItem.
        return items.size();
    }
}
