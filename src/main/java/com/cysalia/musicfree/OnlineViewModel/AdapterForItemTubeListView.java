/*
 * BaseAdapter for a ListView of small video rows. Each getView call inflates a new row, ignoring
 * convertView, and fills in the thumbnail, title, author, view count, publish date and duration
 * from the ItemTube at that position. updateData swaps the backing list. getItem and getItemId
 * both return the position itself.
 */
package com.cysalia.musicfree.OnlineViewModel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysalia.musicfree.R;

import java.util.ArrayList;

public class AdapterForItemTubeListView extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the one passed in.
     */
    private ArrayList<ItemTube> listItem=new ArrayList<>();

    private Context context;
    /**
     * Each instance has its own inflater, from the Activity it was created with.
     */
    private LayoutInflater inflater = null;

    public AdapterForItemTubeListView(Activity context, ArrayList<ItemTube> _listItem)
    {
        listItem=_listItem;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void updateData(ArrayList<ItemTube> itemTubesNew)
    {
        // Replaces the reference without calling notifyDataSetChanged, so the caller must do that
        // to refresh the ListView.
        listItem=itemTubesNew;
    }
    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position index rather than the ItemTube at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new Holder is made on each call. It only groups the view lookups for this call and is
        // not stored on the row.
        final Holder holder=new Holder();

        ItemTube item = listItem.get(position);

        // Inflating with a null root means the row root's XML layout_ params are not applied from
        // a parent.
        View rowView = inflater.inflate(R.layout.item_o_smalltube, null);
        holder.imageThumb=(ImageView) rowView.findViewById(R.id.item_smalltube_imageThumb);

        // When the thumbnail URL is null, Picasso is not called. A freshly inflated row has no
        // earlier image to clear.
        if(item.getDefaultthumb() != null)
        {
            Picasso.with(context).load(item.getDefaultthumb()).into(holder.imageThumb);
        }

        holder.title=(TextView) rowView.findViewById(R.id.item_smalltube_txt_title);
        holder.title.setText(item.getTitle());

        holder.author=(TextView) rowView.findViewById(R.id.item_smalltube_txt_author);

        holder.author.setText(item.getAuthor());
        holder.totalView=(TextView) rowView.findViewById(R.id.item_small_txt_totalview);
        holder.totalView.setText(item.getViewCount());
        holder.datePublish=(TextView) rowView.findViewById(R.id.item_smalltube_txt_datetime);
        holder.datePublish.setText(item.getDatePublish());
        holder.duration = (TextView) rowView.findViewById(R.id.item_smalltube_txt_duration);
        holder.duration.setText(item.getDuration());

        return rowView;
    }
    /**
     * Plain grouping of the row's child views, used only inside getView.
     */
    private class Holder
    {
        ImageView imageThumb;
        TextView title;
        TextView totalView;
        TextView author;
        TextView datePublish,duration;
    }
}
