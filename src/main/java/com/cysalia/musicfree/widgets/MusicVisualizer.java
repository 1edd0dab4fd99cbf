package com.cysalia.musicfree.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small "now playing" mark: three bars rising and falling while the view is shown.
 */
public class MusicVisualizer extends View {
    private static final int BARS = 3;
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] heights = new float[BARS];
    private long frame;

    private final Runnable animateBars = new Runnable() {
        @Override
        public void run() {
            frame++;
            for (int i = 0; i < BARS; i++) {
                // Each bar follows its own phase, between a fifth and the full height.
                heights[i] = 0.2f + 0.8f * (float) Math.abs(Math.sin(frame * 0.35 + i * 1.3));
            }
            invalidate();
            if (isAttachedToWindow() && getVisibility() == VISIBLE) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animateBars);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }

    private void restart() {
        // Also reached while the view is built, before its fields are set: it only runs once
        // attached.
        if (!isAttachedToWindow()) {
            return;
        }
        removeCallbacks(animateBars);
        if (getVisibility() == VISIBLE) {
            post(animateBars);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Bars and gaps share the width: three bars, two gaps half a bar wide.
        float bar = width / (BARS + (BARS - 1) * 0.5f);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            float left = getPaddingLeft() + i * bar * 1.5f;
            canvas.drawRect(left, bottom - height * heights[i], left + bar, bottom, paint);
        }
    }
}
