/*
 * Draws a grey full-circle track with a round-capped coloured arc over it. setProgress and
 * setColor store their values and invalidate, and onDraw turns progress into a sweep angle.
 */
package com.belnerel.bk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Ring showing a percentage (0 to 100) as an arc drawn clockwise from the top.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0f;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 6dp in pixels, for example 18 px at density 3, shared by both paints.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(float progress) {
        // For example, 150 becomes 100 and -5 becomes 0, keeping the sweep within one turn.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = arcPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the whole stroke stays inside the view bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees clockwise to three o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, arcPaint);
    }
}
