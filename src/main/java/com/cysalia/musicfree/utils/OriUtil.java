/*
 * Static helpers that keep two small caches in private SharedPreferences files, turn raw online
 * video and track values into short display text, and open detail and playback screens. Preload
 * entries are written by addPreloadItem into the file named KEY_IMG_DATA and read back through
 * getRecentPreloadData and getPreloadList. Liked tracks are written by addLike into the file named
 * KEY_LIKE, dropped by removeLike and read back through getLikeItem. Both caches pack their fields
 * into one string joined by SplitStr, so each reader must split the fields in the same order its
 * writer joined them.
 */
package com.cysalia.musicfree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cysalia.musicfree.Activity.AlbumDetailActivity;
import com.cysalia.musicfree.Activity.ArtistDetailActivity;
import com.cysalia.musicfree.Activity.NowPlayingActivity;
import com.cysalia.musicfree.MyMusicViewModel.PreloadData;
import com.cysalia.musicfree.OnlineViewModel.ItemCloud;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OriUtil {
    public static final String SuggestionURL = "http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&client=firefox";

    public static final String SearchTrackBaseURL = "http://api.soundcloud.com/tracks.json?q=";
    public static final int FLAG_PLAY_PLAYLIST = 1;
    public static final int FLAG_PLAY_SINGLE_VIDEO = 0;

    public static final long TotalPerLoad = 25;
    /**
     * Joins the fields of one stored entry. The pipe and star are regex metacharacters, so both
     * readers pass it through Pattern.quote before splitting.
     */
    public static final String SplitStr = "|*|*|";

    public static final String KEY_LIKE = "key_like_new";
    public static final String DEFAULT_LOGO = "drawable://" + R.drawable.ic_logo;
    public static final String DEFAULT_IMG = "drawable://" + R.drawable.img;
    public static final String DEFAULT_CD_DRAWER = "drawable://" + R.drawable.default_cd_drawer;

    public static final String DEFAULT_CD = "drawable://" + R.drawable.default_cd;

    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
    /**
     * Serves as the name of the preload SharedPreferences file and also as the text of every field
     * in the placeholder from createNullItem.
     */
    public static final String KEY_IMG_DATA = "KEY_IMG_DATA";
    public static final String KEY_RECENT_PLAYLIST = "key_recent_playlist";
    //state
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    //Total Navigation
    public static final int TOTALNAVIGATION = 7;
    public static final int FLAP_LASTED = 0;
    public static final int FLAP_RECENT_PLAYED = 1;
    public static final int FLAP_MY_TOPTRACK = 2;
    public static final int FLAP_OTHER_TYPE = 3;
    public static final int DARK_THEME = 0;
    public static final int LIGHT_THEME = 1;

    /**
     * Scans the whole list without stopping early, so when several entries share the song id the
     * last one wins. With no match, or with an empty list, the caller gets the placeholder from
     * createNullItem.
     */
    public static ItemTube findTubeItem(long songId, ArrayList<PreloadData> preloadDatas) {
        ItemTube itemTube = createNullItem();
        for (int i = 0; i < preloadDatas.size(); i++) {
            if (preloadDatas.get(i).getSongId() == songId) {
                itemTube = preloadDatas.get(i).getItemTube();
            }

        }
        return itemTube;
    }

    /**
     * The title, author and id all hold KEY_IMG_DATA, and the thumbnail is DEFAULT_IMG.
     */
    public static ItemTube createNullItem() {
        ItemTube itemTube = new ItemTube();
        itemTube.setTitle(KEY_IMG_DATA);
        itemTube.setAuthor(KEY_IMG_DATA);
        itemTube.setId(KEY_IMG_DATA);
        itemTube.setBigThumbUrl(DEFAULT_IMG);

        return itemTube;
    }


    /**
     * The entry is keyed by the song id in decimal. The stored value is thumbnail, id, title and
     * author joined by SplitStr, which is the order getPreloadList reads.
     */
    public static void addPreloadItem(Context context, ItemTube itemTube, long songId) {
        String id = String.valueOf(songId);
        try {
            Map<String, String> map = getRecent(context);
            // An id that is already stored is left as it is, so the first item saved for a song is
            // the one kept.
            if (!map.keySet().contains(id)) {
                SharedPreferences recent = context.getSharedPreferences(KEY_IMG_DATA, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = recent.edit();
                editor.putString(id, (itemTube.getBigThumbUrl() +
                        SplitStr +
                        itemTube.getId() +
                        SplitStr +
                        itemTube.getTitle() +
                        SplitStr +
                        itemTube.getAuthor()));
                // commit writes synchronously, so a read that follows this call sees the new
                // entry. Any failure is only printed, and the caller is not told.
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map getRecent(Context context) {
        SharedPreferences recent = context.getSharedPreferences(KEY_IMG_DATA, Context.MODE_PRIVATE);
        return recent.getAll();
    }

    /**
     * Each key must parse as a long or parseLong throws. Each value must split into at least four
     * parts. The thumbnail in part 0 also becomes the default thumb.
     */
    public static ArrayList<PreloadData> getPreloadList(Map<String, String> map) {
        ArrayList<PreloadData> items = new ArrayList<>();
        for (String key : map.keySet()) {
            PreloadData item = new PreloadData();
            item.setSongId(Long.parseLong(key));
            String[] str = map.get(key).split(Pattern.quote(SplitStr));
            item.getItemTube().setBigThumbUrl(str[0]);
            item.getItemTube().setId(str[1]);
            item.getItemTube().setTitle(str[2]);
            item.getItemTube().setAuthor(str[3]);
            item.getItemTube().setDefaultthumb(str[0]);
            items.add(item);
        }
        return items;
    }

    public static ArrayList<PreloadData> getRecentPreloadData(Context context) {
        Map map = getRecent(context);
        return getPreloadList(map);
    }

    public static String getDuration(String duration) {
        String youtubeDuration = duration;

        Calendar c = new GregorianCalendar();
        try {
            // Patterns are tried in turn: minutes and seconds, then hours, minutes and seconds,
            // then seconds only. For example, "PT4M13S" becomes "04:13". If none matches, each part
            // that is there is read on its own, so "PT4M" becomes "04:00".
            DateFormat df = new SimpleDateFormat("'PT'mm'M'ss'S'");
            Date d = df.parse(youtubeDuration);
            c.setTime(d);
        } catch (ParseException e) {
            try {
                DateFormat df = new SimpleDateFormat("'PT'hh'H'mm'M'ss'S'");
                Date d = df.parse(youtubeDuration);
                c.setTime(d);
            } catch (ParseException e1) {
                try {
                    DateFormat df = new SimpleDateFormat("'PT'ss'S'");
                    Date d = df.parse(youtubeDuration);
                    c.setTime(d);
                } catch (ParseException e2) {
                    // A zero part is left out, as in "PT4M", "PT1H" or "PT1H5S".
                    c.clear();
                    Matcher m = Pattern.compile("(\\d+)([HMS])").matcher(youtubeDuration);
                    while (m.find()) {
                        // The unit letter's position in "HMS" picks HOUR, MINUTE or SECOND, and
                        // that amount is added to the cleared calendar. For "PT1H5S" this adds 1
                        // hour and 5 seconds, giving "01:00:05".
                        c.add(new int[]{Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND}["HMS".indexOf(m.group(2))], Integer.parseInt(m.group(1)));
                    }
                }
            }
        }

        // The fields are read in the default zone, which is also the zone SimpleDateFormat and
        // GregorianCalendar use when none is given.
        c.setTimeZone(TimeZone.getDefault());

        String time = "";
        // The hour part and its colon appear only when the hour is above zero. Minutes and seconds
        // are always shown and padded to two digits, so "PT45S" becomes "00:45".
        if (c.get(Calendar.HOUR) > 0) {
            if (String.valueOf(c.get(Calendar.HOUR)).length() == 1) {
                time += "0" + c.get(Calendar.HOUR);
            } else {
                time += c.get(Calendar.HOUR);
            }
            time += ":";
        }
        if (String.valueOf(c.get(Calendar.MINUTE)).length() == 1) {
            time += "0" + c.get(Calendar.MINUTE);
        } else {
            time += c.get(Calendar.MINUTE);
        }
        time += ":";
        if (String.valueOf(c.get(Calendar.SECOND)).length() == 1) {
            time += "0" + c.get(Calendar.SECOND);
        } else {
            time += c.get(Calendar.SECOND);
        }
        return time;
    }

    /**
     * Returns the text before the first "T", such as the date part of an ISO-style timestamp. If
     * there is no "T", indexOf gives -1 and substring throws.
     */
    public static String splitDateTime(String dt) {
        int x = dt.indexOf("T");
        return dt.substring(0, x);
    }

    /**
     * The text must parse as a long or a NumberFormatException escapes. Counts below 1000,
     * negatives included, are printed as they are.
     */
    public static String splitViewcount(String total) {
        long count = Long.parseLong(total);
        String s;
        if (count < 1000) {
            s = "" + count;
        } else {
            // exp is the floor of log base 1000 of the count. 1500 gives exp 1, shown as "1.5 k";
            // 1234567 gives exp 2, shown as "1.2 M". The format uses the default locale, so the
            // decimal separator can change.
            int exp = (int) (Math.log(count) / Math.log(1000));
            s = String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE"
                    .charAt(exp - 1));
        }
        return s;
    }

    public static void gotoArtistDetailPage(Context context) {
        Intent intent = new Intent(context, ArtistDetailActivity.class);
        context.startActivity(intent);
    }

    public static void gotoAlbumDetailPage(Context context) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        context.startActivity(intent);
    }

    public static void gotoNowPlaying(Activity context) {
        Intent intent = new Intent(context, NowPlayingActivity.class);
        context.startActivity(intent);
        // Must come right after startActivity for the slide animation to apply. This is why the
        // method takes an Activity rather than a Context.
        context.overridePendingTransition(R.anim.slide_up, R.anim.slide_stay_xy);
    }

    public static void addLike(Context context, ItemCloud itemCloud) {
        try {

            // The map is read before the put, so the size check counts only the entries that were
            // there before this like.
            Map<String, String> map = getLike(context);
            //save
            SharedPreferences like = context.getSharedPreferences(KEY_LIKE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = like.edit();
            // Keyed by the item's id, so liking the same id again overwrites the entry. The value
            // holds title, author, thumbnail URL, view count and like count in the order getItems
            // reads them.
            editor.putString(itemCloud.getId(),
                    itemCloud.getTitle()
                            + SplitStr + itemCloud.getAuthor()
                            + SplitStr + itemCloud.getImageThumb_Url()
                            + SplitStr + itemCloud.getView_count()
                            + SplitStr + itemCloud.getLike_count());
            editor.apply();
            Toast.makeText(context, "Đã thêm bài hát vào danh sách yêu thích", Toast.LENGTH_LONG).show();
            // At 2000 or more earlier entries, the first key in the map's key set is removed. That
            // key is whatever the map's iteration order puts first, and removeLike shows its own
            // toast as well.
            if (map.size() >= 2000) {
                removeLike(context, map.keySet().toArray()[0].toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry stored under the given key, which addLike writes as the item's id. apply
     * saves in the background, and a missing key changes nothing.
     */
    public static void removeLike(Context context, String streamUrl) {
        try {
            SharedPreferences like = context.getSharedPreferences(KEY_LIKE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = like.edit();
            editor.remove(streamUrl);
            editor.apply();
            Toast.makeText(context, "Đã xóa bài hát khỏi danh sách yêu thích", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map getLike(Context context) {
        SharedPreferences like = context.getSharedPreferences(KEY_LIKE, Context.MODE_PRIVATE);
        return like.getAll();
    }

    /**
     * Rebuilds one ItemCloud per stored entry. Each value must split into at least five parts or
     * the indexing throws.
     */
    private static ArrayList<ItemCloud> getItems(Map<String, String> map) {
        ArrayList<ItemCloud> items = new ArrayList<>();
        for (String key : map.keySet()) {
            ItemCloud item = new ItemCloud();
            item.setId(key);
            String[] str = map.get(key).split(Pattern.quote(SplitStr));
            item.setTitle(str[0]);
            item.setAuthor(str[1]);
            item.setImageThumb_Url(str[2]);
            item.setView_count(str[3]);
            item.setLike_count(str[4]);
            items.add(item);
        }
        return items;
    }

    public static ArrayList<ItemCloud> getLikeItem(Context context) {
        Map map = getLike(context);
        return getItems(map);
    }
}
