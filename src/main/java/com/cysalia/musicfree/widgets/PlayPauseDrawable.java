package com.cysalia.musicfree.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * White play/pause icon for the play button. The two pause bars morph into the two halves of the
 * play triangle. It has no size of its own and draws in a square centred in its bounds.
 */
public class PlayPauseDrawable extends Drawable {
    private static final long DURATION = 250;

    // Corners of the left and right shapes in a unit square, as x,y pairs: pause bars, then the
    // left and right halves of the play triangle.
    private static final float[] PAUSE = {
            0.20f, 0.15f, 0.42f, 0.15f, 0.42f, 0.85f, 0.20f, 0.85f,
            0.58f, 0.15f, 0.80f, 0.15f, 0.80f, 0.85f, 0.58f, 0.85f};
    private static final float[] PLAY = {
            0.25f, 0.12f, 0.55f, 0.31f, 0.55f, 0.69f, 0.25f, 0.88f,
            0.55f, 0.31f, 0.85f, 0.50f, 0.85f, 0.50f, 0.55f, 0.69f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** 0 shows pause, 1 shows play. */
    private float progress = 1f;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public void transformToPlay(boolean animated) {
        transformTo(1f, animated);
    }

    public void transformToPause(boolean animated) {
        transformTo(0f, animated);
    }

    private void transformTo(float target, boolean animated) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated) {
            progress = target;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float side = Math.min(bounds.width(), bounds.height());
        float left = bounds.left + (bounds.width() - side) / 2f;
        float top = bounds.top + (bounds.height() - side) / 2f;
        path.reset();
        for (int shape = 0; shape < 2; shape++) {
            for (int corner = 0; corner < 4; corner++) {
                int i = shape * 8 + corner * 2;
                float x = left + side * (PAUSE[i] + (PLAY[i] - PAUSE[i]) * progress);
                float y = top + side * (PAUSE[i + 1] + (PLAY[i + 1] - PAUSE[i + 1]) * progress);
                if (corner == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
