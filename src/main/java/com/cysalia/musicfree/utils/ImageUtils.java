package com.cysalia.musicfree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    private static final int BLUR_RADIUS = 8;

    /**
     * Scales the bitmap down by inSampleSize and blurs it. Heavy work: call it off the UI thread.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        int width = Math.max(1, bitmap.getWidth() / inSampleSize);
        int height = Math.max(1, bitmap.getHeight() / inSampleSize);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two passes of a box blur, rows then columns.
        boxBlur(pixels, width, height, 1, width, BLUR_RADIUS);
        boxBlur(pixels, height, width, width, 1, BLUR_RADIUS);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction. A line has
     * length pixels spaced step apart; consecutive lines start lineStep apart.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        int[] a = new int[length];
        int[] r = new int[length];
        int[] g = new int[length];
        int[] b = new int[length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int p = pixels[start + i * step];
                a[i] = p >>> 24;
                r[i] = (p >> 16) & 0xff;
                g[i] = (p >> 8) & 0xff;
                b[i] = p & 0xff;
            }
            int sa = 0, sr = 0, sg = 0, sb = 0, count = 0;
            for (int i = 0; i < Math.min(radius, length); i++) {
                sa += a[i]; sr += r[i]; sg += g[i]; sb += b[i]; count++;
            }
            for (int i = 0; i < length; i++) {
                int in = i + radius;
                if (in < length) {
                    sa += a[in]; sr += r[in]; sg += g[in]; sb += b[in]; count++;
                }
                int out = i - radius - 1;
                if (out >= 0) {
                    sa -= a[out]; sr -= r[out]; sg -= g[out]; sb -= b[out]; count--;
                }
                pixels[start + i * step] = (sa / count) << 24 | (sr / count) << 16 | (sg / count) << 8 | (sb / count);
            }
        }
    }
}
