// Stand-in for net.steamcrafted.materialiconlib.MaterialIconView (icon library, not served by any
// registry): an ImageView showing one MaterialDrawableBuilder icon. XML attributes (app namespace,
// styleable MaterialIconViewFormat in stubs/app/res/values/attrs.xml): materialIcon, materialIconColor.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconValue mIcon;
    private int mColor = Color.BLACK;
    private final int mSizePx;

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSizePx = MaterialDrawableBuilder.dpToPx(context, MaterialDrawableBuilder.DEFAULT_SIZE_DP);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialIconViewFormat);
            int icon = a.getInt(R.styleable.MaterialIconViewFormat_materialIcon, -1);
            if (icon >= 0 && icon < MaterialDrawableBuilder.IconValue.values().length) {
                mIcon = MaterialDrawableBuilder.IconValue.values()[icon];
            }
            mColor = a.getColor(R.styleable.MaterialIconViewFormat_materialIconColor, mColor);
            a.recycle();
        }
        update();
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        mIcon = icon;
        update();
    }

    public void setColor(int color) {
        mColor = color;
        update();
    }

    private void update() {
        setImageDrawable(new MaterialDrawableBuilder.IconDrawable(mIcon, mColor, mSizePx));
    }
}
