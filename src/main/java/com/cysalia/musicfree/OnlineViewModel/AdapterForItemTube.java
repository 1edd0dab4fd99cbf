/*
 * Binds ItemTube videos into RecyclerView rows with a large thumbnail, an author thumbnail, title,
 * author, view count and duration. Tapping a row stores that video and the whole list in the
 * AppService singleton and sets the playlist play flag. It then starts PlayVideoActivity with a
 * slide-up transition. Nothing is put into the Intent; the chosen video and list are left only in
 * AppService.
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
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

import java.util.ArrayList;

public class AdapterForItemTube extends RecyclerView.Adapter<AdapterForItemTube.MyViewHolder> {
    private ArrayList<ItemTube> items;
    private Activity context;
    AppService mAppService = AppService.getInstance();
    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on a view that leaves the window before it is
        // recycled.
        holder.itemView.clearAnimation();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title, author,totalView,duration;
        ImageView imageViewBigThumb,imageAuthorThumb;
        View container;


        public MyViewHolder(View view) {
            super(view);
            container = view;
            imageViewBigThumb = (ImageView) view.findViewById(R.id.item_bigtube_imageThumb);
            imageAuthorThumb = (ImageView) view.findViewById(R.id.item_bigtube_imageThumbAuthor);
            title = view.findViewById(R.id.item_bigtube_txtTitle);
            author = view.findViewById(R.id.item_bigtube_txt_author);
            totalView= view.findViewById(R.id.item_bigtube_txtTotalView);
            duration = view.findViewById(R.id.item_bigtube_txt_duration);
        }
    }
    public void updateListItem(ArrayList<ItemTube>ListItem)
    {
        // Only swaps the list reference; the caller must call a notify method for rows to redraw.
        items=ListItem;
    }

    public AdapterForItemTube(Activity context, ArrayList<ItemTube>items) {
        this.context=context;
        this.items = items;
    }

    private View itemView;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_o_bigtube, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ItemTube item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.author.setText(item.getAuthor());
        holder.totalView.setText(item.getViewCount());
        holder.duration.setText(item.getDuration());
        // Each thumbnail loads only when its URL is non-null. Otherwise the image view is
        // cleared, so it does not keep the drawable from its previous binding.
        if(item.getBigThumbUrl() != null)
            Picasso.with(context).load(item.getBigThumbUrl()).into(holder.imageViewBigThumb);
        else {
            Picasso.with(context).cancelRequest(holder.imageViewBigThumb);
            holder.imageViewBigThumb.setImageDrawable(null);
        }
        if(item.getAuthorThumbUrl() != null)
            Picasso.with(context).load(item.getAuthorThumbUrl()).into(holder.imageAuthorThumb);
        else {
            Picasso.with(context).cancelRequest(holder.imageAuthorThumb);
            holder.imageAuthorThumb.setImageDrawable(null);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection and list are stored in AppService before the activity starts, so
                // they are in place when the video screen opens.
                mAppService.playingVideo = item;
                mAppService.listPlayingVideo = items;
                mAppService.setFlap_Type_Video(OriUtil.FLAG_PLAY_PLAYLIST);
                gotoPlayPage();
            }
        });

    }
    private void gotoPlayPage()
    {
        // No extras are added; the activity is started with the default intent flags.
        Intent intentPlay = new Intent(context, PlayVideoActivity.class);

        context.startActivity(intentPlay);
       // Called right after startActivity, which is when the platform applies it. slide_up
       // animates the video screen coming in, and slide_stay_xy is used for the current screen.
       context.overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
}
