/*
 * Shows one video card for an ItemTube and opens the video player when the card is tapped.
 * newInstance stores the item. onCreateView then loads its two thumbnails with Picasso and fills
 * four text views. The click handler hands the item to the AppService singleton, then either shows
 * an ad or starts PlayVideoActivity.
 */
package com.cysalia.musicfree.OnlineFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cysalia.musicfree.Activity.PlayVideoActivity;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

public class Fragment_Single_Video extends Fragment {

    ItemTube itemTube;

    public Fragment_Single_Video() {
    }

    /**
     * The item lives only in a field, not in an arguments Bundle, so a fragment made by the
     * no-argument constructor has none and keeps the layout's default views.
     */
    public static Fragment_Single_Video newInstance(ItemTube itemTube){
            Fragment_Single_Video fragment_single_video =new Fragment_Single_Video();
        fragment_single_video.itemTube=itemTube;
        return fragment_single_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_video, container, false);
        ImageView imageViewBigThumb=(ImageView) v.findViewById(R.id.item_bigtube_imageThumb);
        ImageView imageAuthorThumb=(ImageView)v.findViewById(R.id.item_bigtube_imageThumbAuthor);
        TextView title=(TextView) v.findViewById(R.id.item_bigtube_txtTitle);
        TextView author=(TextView)v.findViewById(R.id.item_bigtube_txt_author);
        TextView totalView=(TextView)v.findViewById(R.id.item_bigtube_txtTotalView);
        TextView duration=(TextView)v.findViewById(R.id.item_bigtube_txt_duration);

        // Without an item, the views keep their layout contents, and a tap still records a null
        // playingVideo.
        if(itemTube!=null){
            Picasso.with(getContext())
                    .load(itemTube.getBigThumbUrl())
                    .into(imageViewBigThumb);
            Picasso.with(getContext())
                    .load(itemTube.getAuthorThumbUrl())
                    .into(imageAuthorThumb);

            title.setText(itemTube.getTitle());
            author.setText(itemTube.getAuthor());
            totalView.setText(itemTube.getViewCount());
            duration.setText(itemTube.getDuration());
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppService mAppService=AppService.getInstance();

                mAppService.playingVideo = itemTube;
                mAppService.setFlap_Type_Video(OriUtil.FLAG_PLAY_PLAYLIST);

                // The counter advances on every tap, before the ad check.
                mAppService.openCount++;  //increase openCount

                // An ad is tried only on taps 7, 14, 21 and so on, and only if one is loaded;
                // otherwise the player opens at once. Tap 7 with no ad loaded opens the player,
                // and the next chance is tap 14. When an ad is shown, the two flags are set and
                // the player is not started here.
                if( mAppService.openCount%7==0 && mAppService.checkInterstitialAdLoaded() ){
                    mAppService.isNeedToNavigation=true;

                    //set need to navigate to next activity
                    mAppService.isNeedToNavigationPlayVideo=true;
                    mAppService.showAds();

                }else gotoPlayPage();
            }
        });
        return  v;
    }

    /**
     * overridePendingTransition is called right after startActivity, which is when it applies to
     * the new activity.
     */
    private void gotoPlayPage(){
        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
        getContext().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }


}
