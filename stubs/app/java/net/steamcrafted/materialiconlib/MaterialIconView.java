// Stand-in for net.steamcrafted.materialiconlib.MaterialIconView (icon library, not served by any
// registry): an ImageView showing one MaterialDrawableBuilder icon. XML attributes (app namespace,
// styleable MaterialIconViewFormat in stubs/app/res/values/attrs.xml): materialIcon, materialIconColor,
// materialIconSize.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconValue mIcon;
    private int mColor = Color.BLACK;
    private int mSizePx;

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSizePx = MaterialDrawableBuilder.dpToPx(context, MaterialDrawableBuilder.DEFAULT_SIZE_DP);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialIconViewFormat,
                    defStyleAttr, 0);
            int icon = a.getInt(R.styleable.MaterialIconViewFormat_materialIcon, -1);
            if (icon >= 0 && icon < MaterialDrawableBuilder.IconValue.values().length) {
                mIcon = MaterialDrawableBuilder.IconValue.values()[icon];
            }
            mColor = a.getColor(R.styleable.MaterialIconViewFormat_materialIconColor, mColor);
            mSizePx = a.getDimensionPixelSize(R.styleable.MaterialIconViewFormat_materialIconSize, mSizePx);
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
