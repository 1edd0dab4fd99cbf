/*
 * Draws a three-quarter white circle outline and spins it around its centre while something loads.
 * The radius given to the constructor sets only the stroke width; the arc itself fills whatever
 * size the view is laid out at. startAnimating and stopAnimating share the view's property
 * animator, and each cancels the other's fade first.
 */
package com.cysalia.musicfree.CustomProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Animation;

/**
 * Spinning arc shown while something loads. Its box is 2 * radius on each side. startAnimating
 * fades it in and spins it; stopAnimating fades it out.
 */
public class LoadingIndicatorView extends View {
    private static final long FADE_MS = 200;

    /**
     * In this class only the constructor reads this, for the stroke width; onDraw sizes the arc
     * from the view's width and height.
     */
    public float radius;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public LoadingIndicatorView(Context context, int radius) {
        super(context);
        this.radius = radius;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A sixth of the radius, but at least 2 pixels: radius 24 gives 4, while radius 6 gives 1,
        // which is raised to 2.
        paint.setStrokeWidth(Math.max(2f, radius / 6f));
    }

    public void startAnimating() {
        animate().cancel();
        animate().alpha(1f).setDuration(FADE_MS);
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        // The spin is a view animation, kept apart from the alpha fade on the property animator,
        // so clearAnimation ends the spin without touching alpha.
        startAnimation(spin);
    }

    public void stopAnimating() {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Runs only if the fade finishes, so the arc keeps turning while it fades out. If
                // startAnimating cancels the fade first, this never runs and the new spin replaces
                // the old one.
                clearAnimation();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole line inside the view: a 48-pixel view with
        // stroke 4 gets an oval from 2 to 46.
        float inset = paint.getStrokeWidth() / 2f;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Sweeps 270 of 360 degrees, leaving a quarter gap that makes the rotation visible.
        canvas.drawArc(oval, 0, 270, false, paint);
    }
}
