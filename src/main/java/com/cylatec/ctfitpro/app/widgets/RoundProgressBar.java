/*
 * Setters clamp or default their value and schedule a redraw. onDraw fits a centred square into
 * the view, draws a full track ring and a progress arc on it, then the percentage and the status
 * text around the centre.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress (0 to 100) drawn clockwise from the top, with the percentage and a status
 * text in the centre.
 */
public class RoundProgressBar extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private String mTextContent = "";

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp times density: an 8 dp stroke is 24 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(8 * density);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(0xFF263238);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
    }

    /**
     * 0 to 100; values outside are clamped. May be called from any thread.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public void setTextContent(String text) {
        // Null becomes empty, so drawText always gets a string.
        mTextContent = text == null ? "" : text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke straddles the oval's edge, so insetting by a full width leaves half a stroke
        // of margin.
        float inset = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        // E.g. 300x200 px, stroke 24: size 200, oval from (74, 24) to (226, 176).
        mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        mRingPaint.setColor(0xFF444444);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(0xFF2F80ED);
        // -90 is the top; 25% sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mRingPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float textSize = mTextPaint.getTextSize();
        // Doubled only for the number and restored at once, so repeated draws do not keep
        // enlarging it.
        mTextPaint.setTextSize(textSize * 2);
        canvas.drawText(mProgress + "%", cx, cy, mTextPaint);
        mTextPaint.setTextSize(textSize);
        // One and a half base sizes below centre: 21 dp with 14 dp text.
        canvas.drawText(mTextContent, cx, cy + textSize * 1.5f, mTextPaint);
    }
}
