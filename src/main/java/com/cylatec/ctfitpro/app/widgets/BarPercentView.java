/*
 * The setter stores a clamped value and schedules a redraw; onDraw paints the whole view as the
 * track, then the same rounded rectangle cut to that share of the width.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with rounded ends: a grey track filled from the left.
 */
public class BarPercentView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPercentage;

    public BarPercentView(Context context) {
        this(context, null);
    }

    public BarPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 to 100; values outside are clamped. May be called from any thread.
     */
    public void setPercentage(float percentage) {
        mPercentage = Math.max(0f, Math.min(100f, percentage));
        // postInvalidate rather than invalidate is what allows calls off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as radius makes both ends full semicircles.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(0xFF444444);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Only the right edge moves: 40% of a 200 px view fills 0 to 80.
        mRect.right = getWidth() * mPercentage / 100f;
        mPaint.setColor(0xFF2F80ED);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
