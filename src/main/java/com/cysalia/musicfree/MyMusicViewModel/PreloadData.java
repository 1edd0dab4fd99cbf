/*
 * Pairs a song ID with an ItemTube. The no-argument constructor gives songID 0 and a freshly built
 * ItemTube, so getItemTube is non-null then.
 */
package com.cysalia.musicfree.MyMusicViewModel;

import com.cysalia.musicfree.OnlineViewModel.ItemTube;

public class PreloadData {
    long songID;
    ItemTube itemTube;

    public PreloadData()
    {
        itemTube=new ItemTube();
    }
    public PreloadData(long id,ItemTube itemTube )
    {
        songID=id;
        this.itemTube=itemTube;
    }
    public long getSongId()
    {
        return songID;
    }
    public void setSongId(long value)
    {
        songID=value;
    }
    public ItemTube getItemTube()
    {
        return itemTube;
    }
}
