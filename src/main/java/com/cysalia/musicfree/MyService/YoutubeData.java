/*
 * Wraps the YouTube Data API client to fetch videos by free-text query, by relatedness to one
 * video, or page by page from a playlist, and turns them into ItemTube rows. setup must run first:
 * it stores the shared Context and builds the one static YouTube client that every request uses.
 * Each fetch takes two steps: a search or playlistItems call returns only video IDs, which are
 * joined with commas into a single videos.list call for snippet, contentDetails and statistics.
 * Playlist paging alternates inItRequestPlaylist and getPlaylist, which saves the next page token
 * for the following request and fills the channel list that getListItemFromResponePlaylist reads.
 */
package com.cysalia.musicfree.MyService;

import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Joiner;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.cysalia.musicfree.OnlineViewModel.ItemTube;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YoutubeData {

    /**
     * Built by inItRequestPlaylist and executed by getPlaylist; it is rebuilt for each page.
     */
    private YouTube.PlaylistItems.List _playlistRequest;

    /**
     * Static, so every instance shares one client, built once by setup.
     */
    private static YouTube youtube;

    /**
     * Channel ID of each video on the current playlist page, one entry per video, so a channel can
     * appear more than once.
     */
    private List<String> channelIDs;

    /**
     * Set by setup and read when building view-count labels, so setup must run before the two
     * item-mapping methods.
     */
    private static Context context;

    /**
     * Channels returned for the latest playlist page that had items; matched against each video's
     * channel ID for author thumbnails.
     */
    List<Channel> channelListItem;

    private List<Video> videoList;
    /**
     * Starts empty so the first playlist request asks for page one; getPlaylist replaces it with
     * the response's next token.
     */
    private String playlistPageToken="";
    private List<Video> listVideoOfPlaylist;

    /**
     * Context is replaced on every call, but the client is built only while none exists. If
     * building throws, youtube stays null and the next setup call tries again.
     */
    public static void setup(Context mContext) {
        context=mContext;
        if(youtube==null) {
            try {
                // The initializer leaves requests unchanged; the API key is set on each request
                // instead.
                youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest httpRequest) throws IOException {

                    }
                }).setApplicationName("Tube Mix Mp3 Cloud Application").setRootUrl(AppService.getInstance().youtubeRootUrl).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns up to 25 videos related to the given ID, or null on any error. If the search yields
     * no item list, the result is empty.
     */
    public List<Video> searchRelativeVideo(String id){
        List<Video> videoList;
        try {
            // Only IDs are asked for here, with fields trimmed to the video ID and page token;
            // titles, durations and counts come from the second request.
            YouTube.Search.List relativeVideoRequest = youtube.search().list("id");
            relativeVideoRequest.setKey("YOUR_YOUTUBE_API_KEY");
            relativeVideoRequest.setType("video");
            relativeVideoRequest.setFields("items(id/videoId),nextPageToken");
            relativeVideoRequest.setMaxResults(25L);
            // An empty token always requests the first page, so at most 25 related videos are ever
            // returned.
            relativeVideoRequest.setPageToken("");
            relativeVideoRequest.setRelatedToVideoId(id);

            SearchListResponse relativeListResponse = relativeVideoRequest.execute();

            List<SearchResult> searchRelativeListResult = relativeListResponse.getItems();

            // GET ID Relative VIDEO
            List<String> videoIds = new ArrayList<>();
            // Reset before use, so a response with no item list returns an empty list rather than
            // an earlier result.
            this.videoList = new ArrayList<>();
            if (searchRelativeListResult != null) {
                for (SearchResult searchResult : searchRelativeListResult) {
                    videoIds.add(searchResult.getId().getVideoId());
                }
                Joiner stringJoiner = Joiner.on(',');
                // For example IDs a, b and c become "a,b,c", so one videos.list call covers the
                // whole page.
                String videoId = stringJoiner.join(videoIds);

                // GET RESOURCE
                YouTube.Videos.List listVideosRequest = youtube.videos().list("snippet,contentDetails,statistics")
                        .setId(videoId);
                listVideosRequest.setKey("YOUR_YOUTUBE_API_KEY");
                VideoListResponse listResponse = listVideosRequest.execute();
                this.videoList = listResponse.getItems();

            }
            videoList = this.videoList;
        } catch (GoogleJsonResponseException e) {
            // This catch must precede the IOException one because GoogleJsonResponseException is a
            // subclass of IOException.
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            videoList = null;
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
            videoList = null;
        } catch (Throwable t) {
            // Any other failure also ends with a null result, after printing its stack trace.
            System.err.println("NOT KNOW");
            t.printStackTrace();
            videoList = null;
        }

        return videoList;
    }

    /**
     * Same two-step flow as searchRelativeVideo, but driven by a free-text query. No item list
     * likewise gives an empty result.
     */
    public List<Video> searchVideo(String query){
        List<Video> videoList;
        try {

            YouTube.Search.List _searchRequest = youtube.search().list("id");
            _searchRequest.setKey("YOUR_YOUTUBE_API_KEY");
            _searchRequest.setType("video");
            _searchRequest.setFields("items(id/videoId),nextPageToken");
            _searchRequest.setMaxResults(25L);
            // The only difference from searchRelativeVideo: a text query replaces the
            // related-video ID.
            _searchRequest.setQ(query);
            // Always the first page, so at most 25 results per query.
            _searchRequest.setPageToken("");

            // SEARCH RESPONSE
            SearchListResponse _searchResponse = _searchRequest.execute();
            List<SearchResult> searchResultList = _searchResponse.getItems();

            // GET ID VIDEO
            List<String> videoIds = new ArrayList<>();
            this.videoList = new ArrayList<>();
            if (searchResultList != null) {
                for (SearchResult searchResult : searchResultList) {
                    videoIds.add(searchResult.getId().getVideoId());
                }
                Joiner stringJoiner = Joiner.on(',');
                String videoId = stringJoiner.join(videoIds);

                // GET VIDEO RESOURCE
                YouTube.Videos.List listVideosRequest = youtube.videos().list("snippet,contentDetails,statistics")
                        .setId(videoId);
                listVideosRequest.setKey("YOUR_YOUTUBE_API_KEY");
                VideoListResponse listResponse = listVideosRequest.execute();
                this.videoList = listResponse.getItems();

            }
            videoList = this.videoList;
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            videoList = null;
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
            videoList = null;
        } catch (Throwable t) {
            System.err.println("NOT KNOW");
            t.printStackTrace();
            videoList = null;
        }
        return videoList;
    }

    /**
     * Maps each video to an ItemTube in input order. results must not be null, so a null from the
     * search methods has to be handled before this call.
     */
    public ArrayList<ItemTube> getlistItemFromSearch(List<Video> results){
        ArrayList<ItemTube> items = new ArrayList<>();
        Iterator<Video> iteratorSearchResults = results.iterator();
        while (iteratorSearchResults.hasNext()) {

            Video singleVideo = iteratorSearchResults.next();
            ItemTube item=new ItemTube();

            item.setId(singleVideo.getId());
            item.setTitle(singleVideo.getSnippet().getTitle());
            item.setAuthor(singleVideo.getSnippet().getChannelTitle());
            // The raw duration goes through OriUtil.getDuration, then every space is removed from
            // the result.
            item.setDuration(OriUtil.getDuration(String.valueOf(singleVideo.getContentDetails().getDuration())).replace(" ",""));
            String view = OriUtil.splitViewcount(singleVideo.getStatistics().getViewCount().toString());
            // The label comes from string resources through the static context, with one space
            // between count and label.
            String viewLabel=" "+context.getString(R.string.view);
            item.setViewCount(view + viewLabel);
            item.setDatePublish(OriUtil.splitDateTime(singleVideo.getSnippet().getPublishedAt().toString()));
            // The default-size thumbnail is the small image; the medium one below is the big
            // image.
            item.setDefaultthumb(singleVideo.getSnippet().getThumbnails().getDefault().getUrl());
            item.setBigThumbUrl(singleVideo.getSnippet().getThumbnails().getMedium().getUrl());
            items.add(item);
        }
        return items;
    }

    /**
     * Must run before each getPlaylist. It reads the current playlistPageToken, so repeated
     * inItRequestPlaylist and getPlaylist pairs walk through the playlist page by page.
     */
    public void inItRequestPlaylist(String id,long maxReseult){
        try {
            _playlistRequest = youtube.playlistItems().list("snippet");
        } catch (IOException e) {
            e.printStackTrace();
        }
        _playlistRequest.setPlaylistId(id);
        // Page size: the number of playlist items asked for per page.
        _playlistRequest.setMaxResults(maxReseult);
        _playlistRequest.setPageToken(playlistPageToken);
        _playlistRequest.setKey("YOUR_YOUTUBE_API_KEY");
        // Only the video IDs and the next page token are returned; details come from videos.list in
        // getPlaylist.
        _playlistRequest.setFields("items(snippet/resourceId/videoId),nextPageToken");
    }

    /**
     * Runs the request prepared by inItRequestPlaylist and returns that page's videos, or null on
     * any error. If the page has no item list, the result is empty.
     */
    public List<Video> getPlaylist(){
        // GET LIST ID IN PLAYLIST
        List<Video> list= null;
        try {
            // Runs the request prepared by inItRequestPlaylist, so that method must have been
            // called first.
            PlaylistItemListResponse playlistItemListResponse=_playlistRequest.execute();
            List<PlaylistItem> playlistResultList= playlistItemListResponse.getItems();
            List<String> videoIds = new ArrayList<>();
            // Both lists are reset, so a page with no items leaves them empty.
            channelIDs=new ArrayList<>();
            listVideoOfPlaylist = new ArrayList<>();

            if (playlistResultList != null) {
                for (PlaylistItem  item: playlistResultList){
                    videoIds.add(item.getSnippet().getResourceId().getVideoId());
                }

                Joiner stringJoiner = Joiner.on(',');
                String videoId = stringJoiner.join(videoIds);
                YouTube.Videos.List listVideosRequest = youtube.videos().list("snippet,contentDetails,statistics")
                        .setId(videoId);
                listVideosRequest.setKey("YOUR_YOUTUBE_API_KEY");
                VideoListResponse listResponse = listVideosRequest.execute();
                listVideoOfPlaylist = listResponse.getItems();
                // One channel ID is collected per video, duplicates included, for the channels
                // request below.
                for (Video video : listVideoOfPlaylist) {
                    channelIDs.add(video.getSnippet().getChannelId());
                }
                // A single channels.list call fetches every channel on the page through the
                // comma-joined IDs.
                YouTube.Channels.List listChannelsRequest = youtube.channels().list("snippet").setId(Joiner.on(',').join(channelIDs));
                listChannelsRequest.setKey("YOUR_YOUTUBE_API_KEY");
                channelListItem = listChannelsRequest.execute().getItems();
            }
            // Saved even when the page had no items; it is null when the response carries no next
            // token.
            playlistPageToken=playlistItemListResponse.getNextPageToken();
            // Set only after every request succeeds. Any exception leaves list null and keeps the
            // old page token, so the next inItRequestPlaylist asks for the same page again.
            list=listVideoOfPlaylist;
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            System.err.println("NOT KNOW");
            t.printStackTrace();
        }
        return list;
    }

    /**
     * Like getlistItemFromSearch, but also sets the author ID and author thumbnail.
     * channelListItem is filled by getPlaylist. If several channels match, the last one wins;
     * with no match the author thumbnail stays unset.
     */
    public ArrayList<ItemTube> getListItemFromResponePlaylist(List<Video> results){
        ArrayList<ItemTube> items = new ArrayList<>();
        Iterator<Video> iteratorSearchResults = results.iterator();
        while (iteratorSearchResults.hasNext()) {

            Video singleVideo = iteratorSearchResults.next();
            ItemTube item=new ItemTube();

            item.setId(singleVideo.getId());
            item.setTitle(singleVideo.getSnippet().getTitle());
            item.setAuthor(singleVideo.getSnippet().getChannelTitle());
            item.setDuration(OriUtil.getDuration(String.valueOf(singleVideo.getContentDetails().getDuration())).replace(" ",""));
            String view = OriUtil.splitViewcount(singleVideo.getStatistics().getViewCount().toString());
            String viewLabel=" "+context.getString(R.string.view);
            item.setViewCount(view + viewLabel);
            item.setDatePublish(OriUtil.splitDateTime(singleVideo.getSnippet().getPublishedAt().toString()));
            item.setBigThumbUrl(singleVideo.getSnippet().getThumbnails().getMedium().getUrl());
            // Set before the channel loop below, which compares each channel's ID against it.
            item.setAuthorId(singleVideo.getSnippet().getChannelId());
            item.setDefaultthumb(singleVideo.getSnippet().getThumbnails().getDefault().getUrl());
            items.add(item);

            // Every channel is checked for every video, so 20 videos and 20 channels make 400
            // comparisons.
            for (Channel channel:channelListItem){
                if(channel.getId().equals(item.getAuthorId())){
                    item.setAuthorThumbUrl(channel.getSnippet().getThumbnails().getDefault().getUrl());
                }
            }
        }
        return items;
    }
}
