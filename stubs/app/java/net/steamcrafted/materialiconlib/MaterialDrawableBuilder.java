// Stand-in for net.steamcrafted.materialiconlib.MaterialDrawableBuilder (icon library, not served
// by any registry). Each icon is drawn as one filled rounded rectangle in the icon's colour with a
// short word naming it, in black or white, whichever stands out against that colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MaterialDrawableBuilder {

    /**
     * The icons the app names. The order is the one of the materialIcon enum in
     * stubs/app/res/values/attrs.xml, whose values are these ordinals.
     */
    public enum IconValue {
        /**
         * The enum has only these fifteen values, while the library's IconValue covers its whole
         * icon set.
         */
        ARROW_LEFT("Back"),
        MAGNIFY("Search"),
        PLAYLIST_PLAY("Queue"),
        PLAYLIST_PLUS("+List"),
        SHARE_VARIANT("Share"),
        YOUTUBE_PLAY("Video"),
        ALARM("Timer"),
        SHUFFLE("Shuffle"),
        SKIP_PREVIOUS("Prev"),
        SKIP_NEXT("Next"),
        REPEAT("Repeat"),
        REPEAT_OFF("Rpt off"),
        REPEAT_ONCE("Rpt 1"),
        EQUALIZER("EQ"),
        CHEVRON_DOWN("Down");

        final String word;

        IconValue(String word) {
            this.word = word;
        }
    }

    static final int DEFAULT_SIZE_DP = 24;

    private final Context mContext;
    private IconValue mIcon;
    private int mColor = Color.BLACK;
    private int mSizePx;

    private MaterialDrawableBuilder(Context context) {
        mContext = context;
        mSizePx = dpToPx(context, DEFAULT_SIZE_DP);
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        mIcon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        mColor = color;
        return this;
    }

    public MaterialDrawableBuilder setSizeDp(int sizeDp) {
        mSizePx = dpToPx(mContext, sizeDp);
        return this;
    }

    public Drawable build() {
        return new IconDrawable(mIcon, mColor, mSizePx);
    }

    static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** One rounded rectangle in the icon's colour, with the icon's word across it. */
    static class IconDrawable extends Drawable {

        private final String mWord;
        private final int mSizePx;
        private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mShape = new RectF();

        IconDrawable(IconValue icon, int color, int sizePx) {
            mWord = icon == null ? "" : icon.word;
            mSizePx = sizePx;
            mShapePaint.setColor(color);
            mTextPaint.setColor(isLight(color) ? Color.BLACK : Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        private static boolean isLight(int color) {
            int luma = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
            return luma >= 128;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (b.isEmpty()) {
                return;
            }
            mShape.set(b);
            float radius = Math.min(b.width(), b.height()) / 4f;
            canvas.drawRoundRect(mShape, radius, radius, mShapePaint);
            if (mWord.length() == 0) {
                return;
            }
            // Largest text that fits the shape's width with a small margin, at most 40% of its height.
            mTextPaint.setTextSize(b.height() * 0.4f);
            float width = mTextPaint.measureText(mWord);
            float room = b.width() * 0.9f;
            if (width > room) {
                mTextPaint.setTextSize(mTextPaint.getTextSize() * room / width);
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = b.exactCenterY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mWord, b.exactCenterX(), baseline, mTextPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSizePx;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSizePx;
        }

        @Override
        public void setAlpha(int alpha) {
            mShapePaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mShapePaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
