/*
 * Draws a ring as two stroked arcs on the same inset oval: a full translucent-white track, and a
 * green arc that starts at the top and sweeps progress percent of 360 degrees. setProgressNum
 * either sets the value and redraws at once, or runs a ValueAnimator from the current value to the
 * target that redraws on each frame.
 */
package com.syvilix.flyelephant.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording ring around the shutter: a grey track and an arc that fills clockwise from the top
 * as the progress goes from 0 to 100.
 */
public class CircleBarView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels and shared by both paints, so the two arcs line up exactly.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(Color.GREEN);
    }

    /**
     * @param progress 0 to 100
     * @param time animation length in ms; 0 sets the value at once
     */
    public void setProgressNum(float progress, int time) {
        if (time <= 0) {
            this.progress = progress;
            invalidate();
            return;
        }
        // Starts from the value shown now, so a new call continues from wherever a running
        // animation has reached; earlier animators are not cancelled and keep writing progress
        // until they end.
        ValueAnimator animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleBarView.this.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the view; for example, a 12 px
        // stroke on a 100 px view gives an oval from 6 to 94.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is twelve o'clock, so progress 25 sweeps 90 degrees clockwise to three
        // o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, barPaint);
    }
}
