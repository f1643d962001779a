// Stand-in for MPAndroidChart written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws bars and lines of its data over plain axes and shows the marker at a tapped entry. The data
 * is plotted against the left axis; the x window scrolls when setVisibleXRangeMaximum is below the range.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    /** Holds the paint lines are drawn with, so the app can give it a shader. */
    public static class Renderer {
        private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Paint getPaintRender() {
            return mRenderPaint;
        }
    }

    private static final ValueFormatter VALUE_FORMATTER = new ValueFormatter() {
    };

    private T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * This stub never draws the legend or the description, while the library draws each of them
     * when it is enabled.
     */
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Renderer mRenderer = new Renderer();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private IMarker mMarker;
    private Highlight mHighlight;
    private String mNoDataText = "No chart data available.";
    /**
     * Black by default here, while the library's default no-data text colour is orange.
     */
    private int mNoDataTextColor = Color.BLACK;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private float mExtraLeft;
    private float mExtraRight;
    private float mExtraBottom;
    private float mVisibleXRange = Float.MAX_VALUE;
    private float mViewX = -Float.MAX_VALUE;
    /** The shown x range, set on each draw. */
    private float mLeftX;
    private float mRightX = 1f;
    private float mDownX;
    private float mLastX;
    private boolean mDragged;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** The stand-in never scales. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Ignored here: no grid background is ever filled, whereas the library fills the content area
     * with its grid background colour when this is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** Offsets in dp. */
    public void setExtraLeftOffset(float offset) {
        mExtraLeft = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRight = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottom = offset;
    }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRange = range;
    }

    /** Scrolls the left edge of the window to x, clamped to the axis range when drawn. */
    public void moveViewToX(float x) {
        mViewX = x;
        invalidate();
    }

    /** Animations end at once: the full data is drawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public boolean valuesToHighlight() {
        return mHighlight != null;
    }

    /** Null or empty clears the highlight and hides the marker. */
    public void highlightValues(Highlight[] highs) {
        // Only the first highlight is kept and given the marker, while the library keeps every
        // highlight passed and draws a marker at each of them.
        mHighlight = highs == null || highs.length == 0 ? null : highs[0];
        Entry e = highlightedEntry();
        if (e != null && mMarker != null) {
            mMarker.refreshContent(e, mHighlight);
        }
        invalidate();
    }

    private Entry highlightedEntry() {
        if (mHighlight == null || mData == null || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        DataSet<?> set = (DataSet<?>) mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == mHighlight.getX() && e.getY() == mHighlight.getY()) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (!mTouchEnabled || mData == null) {
            return handled;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragged && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragged = true;
                }
                if (mDragged && mDragEnabled && mContent.width() > 0) {
                    mViewX = mLeftX - (ev.getX() - mLastX) * (mRightX - mLeftX) / mContent.width();
                    mLastX = ev.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A long press is left to the long-click listener.
                if (!mDragged && ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    highlightNearest(ev.getX(), ev.getY());
                }
                break;
        }
        return true;
    }

    /** Highlights the shown entry nearest in x to the tap, the nearer in y among equals. */
    private void highlightNearest(float x, float y) {
        computeAxes();
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            DataSet<?> set = (DataSet<?>) mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < mLeftX || e.getX() > mRightX) {
                    continue;
                }
                float dx = Math.abs(px(e.getX()) - x);
                float dy = Math.abs(py(mAxisLeft, e.getY()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = new Highlight(e.getX(), e.getY(), s);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        // A tap on the entry that is already highlighted highlights it again here, while in the
        // library such a repeat tap clears the highlight.
        if (best != null) {
            highlightValues(new Highlight[]{best});
        }
    }

    private float px(float x) {
        return mContent.left + (x - mLeftX) / (mRightX - mLeftX) * mContent.width();
    }

    private float py(YAxis axis, float y) {
        return mContent.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * mContent.height();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        computeAxes();
        drawAxis(canvas, mXAxis, true, 0);
        drawAxis(canvas, mAxisLeft, false, -1);
        drawAxis(canvas, mAxisRight, false, 1);
        canvas.save();
        canvas.clipRect(mContent);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            drawDataSet(canvas, (DataSet<?>) mData.getDataSetByIndex(s));
        }
        canvas.restore();
        // Only the marker shows the highlight: no highlight lines for line sets and no shading for
        // bars are drawn, unlike the library.
        Entry e = highlightedEntry();
        if (mMarker != null && e != null && e.getX() >= mLeftX && e.getX() <= mRightX) {
            // The marker's content is refreshed only when the highlight is set, not before each
            // draw as in the library.
            mMarker.draw(canvas, px(e.getX()), py(mAxisLeft, e.getY()));
        }
    }

    /** Axis ranges, the shown x window, label values and the content area. */
    private void computeAxes() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            DataSet<?> set = (DataSet<?>) mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = yMin = 0f;
            xMax = yMax = 1f;
        }
        if (mData instanceof BarData) {
            float half = ((BarData) mData).getBarWidth() / 2f;
            xMin -= half;
            xMax += half;
            yMin = Math.min(yMin, 0f);
        }
        mXAxis.calculate(xMin, xMax);
        mLeftX = mXAxis.getAxisMinimum();
        mRightX = mXAxis.getAxisMaximum();
        if (mRightX - mLeftX > mVisibleXRange) {
            mLeftX = mViewX = Math.max(mLeftX, Math.min(mViewX, mRightX - mVisibleXRange));
            mRightX = mLeftX + mVisibleXRange;
        }
        mXAxis.computeEntries(mLeftX, mRightX);
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            axis.calculate(yMin, yMax);
            axis.computeEntries(axis.getAxisMinimum(), axis.getAxisMaximum());
        }
        float bottom = dp(mExtraBottom) + dp(8);
        if (shown(mXAxis)) {
            bottom += dp(mXAxis.getTextSize()) + dp(4);
        }
        mContent.set(dp(mExtraLeft) + labelWidth(mAxisLeft) + dp(8), dp(8),
                getWidth() - dp(mExtraRight) - labelWidth(mAxisRight) - dp(8), getHeight() - bottom);
    }

    private boolean shown(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(YAxis axis) {
        float width = 0f;
        if (shown(axis)) {
            mPaint.setTextSize(dp(axis.getTextSize()));
            for (int i = 0; i < axis.mEntries.length; i++) {
                width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(i)) + dp(4));
            }
        }
        return width;
    }

    /** Grid lines, axis line and labels; side -1 is the left y axis, 1 the right one. */
    private void drawAxis(Canvas canvas, AxisBase axis, boolean isX, int side) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] values = axis.mEntries;
        float shift = axis.isCenterAxisLabelsEnabled() && values.length > 1 ? (values[1] - values[0]) / 2f : 0f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(axis.getGridColor());
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        for (int i = 0; i < values.length && axis.isDrawGridLinesEnabled(); i++) {
            if (isX) {
                float x = px(values[i]);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            } else {
                float y = py((YAxis) axis, values[i]);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
        mPaint.setPathEffect(null);
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            float edge = side < 0 ? mContent.left : mContent.right;
            if (isX) {
                canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
            } else {
                canvas.drawLine(edge, mContent.top, edge, mContent.bottom, mPaint);
            }
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(dp(axis.getTextSize()));
        for (int i = 0; i < values.length; i++) {
            if (isX) {
                float x = values[i] + shift;
                if (x >= mLeftX - 1e-3f && x <= mRightX + 1e-3f) {
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(axis.getFormattedLabel(i), px(x), mContent.bottom + dp(4) + mPaint.getTextSize(), mPaint);
                }
            } else if (i < values.length - 1 || ((YAxis) axis).isDrawTopYLabelEntryEnabled()) {
                mPaint.setTextAlign(side < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = side < 0 ? mContent.left - dp(4) : mContent.right + dp(4);
                canvas.drawText(axis.getFormattedLabel(i), x, py((YAxis) axis, values[i]) + mPaint.getTextSize() / 3f, mPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, DataSet<?> set) {
        int n = set.getEntryCount();
        if (set instanceof BarDataSet) {
            float half = ((BarData) mData).getBarWidth() / 2f;
            // Bars are drawn with the shared paint, so a shader set on the render paint reaches
            // only lines, while the library's bar renderer fills bars with its render paint.
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - half), py(mAxisLeft, Math.max(e.getY(), 0f)),
                        px(e.getX() + half), py(mAxisLeft, Math.min(e.getY(), 0f)), mPaint);
            }
        } else if (set instanceof LineDataSet && n > 0) {
            LineDataSet line = (LineDataSet) set;
            Paint paint = mRenderer.getPaintRender();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(line.getLineWidth()));
            Path path = new Path();
            float lastX = 0f, lastY = 0f;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(mAxisLeft, e.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (line.getMode() == LineDataSet.Mode.LINEAR) {
                    path.lineTo(x, y);
                } else {
                    float mid = (lastX + x) / 2f;
                    path.cubicTo(mid, lastY, mid, y, x, y);
                }
                lastX = x;
                lastY = y;
            }
            canvas.drawPath(path, paint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n && line.isDrawCirclesEnabled(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(mAxisLeft, e.getY());
                mPaint.setColor(line.getCircleColor());
                canvas.drawCircle(x, y, dp(line.getCircleRadius()), mPaint);
                if (line.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(line.getCircleHoleColor());
                    canvas.drawCircle(x, y, dp(line.getCircleHoleRadius()), mPaint);
                }
            }
        }
        if (set.isDrawValuesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(dp(set.getValueTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                // Labels come from one shared default formatter, not from a formatter set on the
                // data set as in the library.
                String text = VALUE_FORMATTER.getFormattedValue(e.getY());
                canvas.drawText(text, px(e.getX()), py(mAxisLeft, e.getY()) - dp(5), mPaint);
            }
        }
    }
}
