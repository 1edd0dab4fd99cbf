/*
 * Shows a list of ItemTube entries as small rows with title, author, view count, duration and a
 * Picasso-loaded thumbnail. A tap on a row puts the tapped item and its whole list into the shared
 * AppService singleton and picks a play mode from the host activity's type. It then either shows
 * an interstitial ad or opens PlayVideoActivity. The list has to be supplied, through the
 * two-argument constructor or updateListItem, before the RecyclerView binds rows or asks for a
 * count.
 */
package com.cysalia.musicfree.OnlineViewModel;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysalia.musicfree.Activity.PlayVideoActivity;
import com.cysalia.musicfree.Activity.SearchableActivity;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

import java.util.ArrayList;

public class AdapterForItemTubeSmall extends RecyclerView.Adapter<AdapterForItemTubeSmall.MyViewHolder> {
    private Activity context;
    private ArrayList<ItemTube> items;
    AppService mAppService = AppService.getInstance();
    private View itemView;

    public AdapterForItemTubeSmall(Activity context) {

        this.context = context;
    }

    public AdapterForItemTubeSmall(Activity context, ArrayList<ItemTube> items) {
        this.context = context;
        this.items = items;

    }

    /**
     * Only swaps the list reference and sends no change notification, so the caller must notify
     * the adapter for the rows to redraw.
     */
    public void updateListItem(ArrayList<ItemTube> _itemtubes) {
        this.items = _itemtubes;
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on a row that scrolls off screen, so it is not carried
        // into the holder's next use.
        holder.itemView.clearAnimation();
    }

    @Override
    public AdapterForItemTubeSmall.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_o_smalltube, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ItemTube item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.author.setText(item.getAuthor());
        holder.totalView.setText(item.getViewCount());
        holder.duration.setText(item.getDuration());

        // A recycled holder may still have a pending load or an image from its previous item.
        // Cancelling the request and clearing the drawable keeps the old picture from appearing on
        // an item that has no thumbnail.
        if (item.getDefaultthumb() != null) {
            Picasso.with(context)
                    .load(item.getDefaultthumb())
                    .into(holder.imageThumb);
        } else {
            Picasso.with(context).cancelRequest(holder.imageThumb);
            holder.imageThumb.setImageDrawable(null);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent below carries no extras, so the tapped item and the list it belongs
                // to travel to the next screen only through the shared AppService instance.
                mAppService.playingVideo = item;
                mAppService.listPlayingVideo = items;
                if (context instanceof SearchableActivity) {
                    mAppService.setFlap_Type_Video(OriUtil.FLAG_PLAY_SINGLE_VIDEO);
                } else {
                    mAppService.setFlap_Type_Video(OriUtil.FLAG_PLAY_PLAYLIST);
                }
                // Each tap adds 2. Starting from 0 with no other changes, the counter runs 2, 4, …
                // 14, so the modulo-7 test first passes on the seventh tap and then on every
                // seventh tap after that.
                mAppService.openCount++;
                mAppService.openCount++;
                // The ad path is taken only when an interstitial is already loaded. In every other
                // case the play screen opens at once.
                if (mAppService.openCount % 7 == 0 && mAppService.checkInterstitialAdLoaded()) {
                    mAppService.isNeedToNavigation = true;
                    mAppService.showAds();
                } else {
                    gotoPlayPage();
                }
            }
        });

    }

    private void gotoPlayPage() {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        context.startActivity(intent);
        // Called right after startActivity, so the new screen slides up over this one.
        context.overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's child views once per holder, so binding does no view lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageThumb;
        TextView title;
        TextView author;
        TextView totalView;
        TextView duration;
        TextView datePublish;
        View container;

        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            imageThumb = (ImageView) itemView.findViewById(R.id.item_smalltube_imageThumb);
            title = (TextView) itemView.findViewById(R.id.item_smalltube_txt_title);
            author = (TextView) itemView.findViewById(R.id.item_smalltube_txt_author);
            totalView = (TextView) itemView.findViewById(R.id.item_small_txt_totalview);
            duration = (TextView) itemView.findViewById(R.id.item_smalltube_txt_duration);
            datePublish = (TextView) itemView.findViewById(R.id.item_smalltube_txt_datetime);
        }
    }
}
