/*
 * Draws a fixed-size ring in three layers: a full track circle, a progress arc that starts at the
 * top and sweeps clockwise, and the progress value written in the centre followed by a percent
 * sign. setProgress stores the value as given and redraws. onDraw rebuilds the arc's bounding oval
 * from the view's current size each time.
 */
package com.it.helthee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.it.helthee.R;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), with the percentage
 * written in its middle.
 */
public class RateTextCircularProgressBar extends View {

    /**
     * Desired side length in dp before the parent's measure spec is applied.
     */
    private static final int SIZE_DP = 64;
    private static final int STROKE_DP = 4;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Display density, read once and used by both onMeasure and onDraw.
     */
    private final float density;
    private int progress;

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE_DP * density);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.rate_progress_ring));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(STROKE_DP * density);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.rate_progress_arc));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size uses scaledDensity, so it follows the user's font scale, unlike the
        // dp-based sizes.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(ContextCompat.getColor(context, R.color.rate_progress_text));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (SIZE_DP * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side minus half the stroke, so the stroke, which is centred on the
        // circle's path, stays inside the view. At 128 px and density 2: (128 - 8) / 2 = 60.
        float radius = (Math.min(getWidth(), getHeight()) - STROKE_DP * density) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // -90 degrees starts the arc at the top. The sweep is 3.6 degrees per percent, so a
        // progress of 25 gives 90 degrees, clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
        // The y argument is the text baseline. Taking off half of (ascent + descent) centres the
        // glyphs vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
