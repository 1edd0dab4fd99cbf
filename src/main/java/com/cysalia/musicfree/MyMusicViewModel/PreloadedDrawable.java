/*
 * Pairs an image URL with a Drawable. Both can be replaced independently, and nothing here checks
 * that the drawable belongs to the URL.
 */
package com.cysalia.musicfree.MyMusicViewModel;

import android.graphics.drawable.Drawable;

public class PreloadedDrawable {
    Drawable drawable;
    String imageUrl;

    public PreloadedDrawable(String imageUrl,Drawable dr )
    {
        this.imageUrl=imageUrl;
        this.drawable=dr;
    }
    public String getImageUrl()
    {
        return  imageUrl;
    }
    public void setImageUrl(String value)
    {
        imageUrl=value;
    }

    public void setDrawable(Drawable dr)
    {
        drawable=dr;
    }
    public Drawable getDrawable()
    {
        return  drawable;
    }

}
