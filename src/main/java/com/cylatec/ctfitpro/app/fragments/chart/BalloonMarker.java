/*
 * Shows a chart's highlighted value in a bubble drawn above the touched point. The chart calls
 * refreshContent first, which writes the entry's formatted value into the text view and then
 * measures and lays out the view so that it has a width and height. The chart then calls draw,
 * which gets an offset from getOffsetForDrawingAtPoint, moves the canvas there and draws the view.
 * That offset centres the bubble over the point and keeps it inside the chart's bounds. Subclasses
 * change only the text by overriding updateContent.
 */
package com.cylatec.ctfitpro.app.fragments.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.assistant.ColorUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Custom implementation of the MarkerView.
 */
public class BalloonMarker extends FrameLayout implements IMarker {

    /**
     * The single child view that holds the label. It is protected so that subclasses can set their
     * own text in updateContent.
     */
    protected TextView mTextView;
    private MPPointF mOffset = new MPPointF();
    /**
     * Reused result of getOffsetForDrawingAtPoint. Each call overwrites it, so a caller must read
     * it before asking again.
     */
    private MPPointF mOffset2 = new MPPointF();
    /**
     * Held weakly so the marker does not keep the chart alive. When it was never set or has been
     * collected, the right and bottom clamping is skipped.
     */
    private WeakReference<Chart> mWeakChart;
    private CharSequence mSuffix = null;
    /**
     * Applied with the default locale to a float value. The default keeps one decimal, so 72.46
     * prints as 72.5 in a locale that uses a decimal point.
     */
    private String mFormat = "%.1f";

    public BalloonMarker(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setBackgroundResource(R.mipmap.bg_chart_marker);
        setBackgroundTintList(ColorUtils.colors(Color.WHITE));

        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(13f);
        // Sets the label's minimum width from the background image, so the bubble is never
        // narrower than its image.
        mTextView.setMinimumWidth(getBackground().getIntrinsicWidth());
        mTextView.setGravity(Gravity.CENTER);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mTextView, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Sets the text format
     *
     * @param format like "%.0f"
     */
    public void setFormat(String format) {
        this.mFormat = format;
    }

    public void setSuffix(CharSequence suffix) {
        mSuffix = suffix;
    }

    /**
     * Sets the offset; a null value resets it to zero.
     *
     * @param offset custom offset point
     */
    public void setOffset(MPPointF offset) {
        mOffset = offset;
        if (mOffset == null) {
            mOffset = new MPPointF();
        }
    }

    /**
     * Sets the offset coordinates.
     *
     * @param offsetX horizontal offset
     * @param offsetY vertical offset
     */
    public void setOffset(float offsetX, float offsetY) {
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    @Override
    public MPPointF getOffset() {
        // Puts the bubble's bottom centre on the point. A 120×60 view gives (-60, -60). Integer
        // division truncates, so a width of 121 also gives -60.
        return new MPPointF(-getWidth() / 2, -getHeight());
    }

    public void setChartView(Chart chart) {
        mWeakChart = new WeakReference<>(chart);
    }

    public Chart getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        mOffset2.x = offset.x;
        mOffset2.y = offset.y;

        Chart chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        // Example: if posX is 30 and the width is 120, -60+30 is below 0, so x becomes -30 and the
        // left edge sits at 0. With a chart 500 wide and posX 480, 480+120-60 = 540 > 500, so x
        // becomes 500-480-120 = -100 and the right edge sits at 500.
        if (mOffset2.x + posX < 0) {
            mOffset2.x = -posX;
        } else if (chart != null && posX + width + mOffset2.x > chart.getWidth()) {
            mOffset2.x = chart.getWidth() - posX - width;
        }

        // Near the top edge, for example posY 20 with height 60, y becomes -20. The bubble then
        // starts at the chart's top and covers the point instead of sitting above it.
        if (mOffset2.y + posY < 0) {
            mOffset2.y = -posY;
        } else if (chart != null && posY + height + mOffset2.y > chart.getHeight()) {
            mOffset2.y = chart.getHeight() - posY - height;
        }

        return mOffset2;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        updateContent(e);

        // Measuring and laying out the new text here gives the view its size, because getWidth()
        // and getHeight() feed the offset math in draw.
        measure(MeasureSpec.makeMeasureSpec(getSuggestedMinimumWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        // Saving and restoring around the translate keeps the shift from leaking into the chart's
        // later drawing.
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);

        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * For candle entries it shows the high value, and for all other entries it shows y. The suffix
     * is added only when it is not null.
     */
    protected void updateContent(Entry e) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            String text = String.format(Locale.getDefault(), mFormat, ce.getHigh());
            if (mSuffix != null) {
                text += mSuffix;
            }
            mTextView.setText(text);
        } else {
            String text = String.format(Locale.getDefault(), mFormat, e.getY());
            if (mSuffix != null) {
                text += mSuffix;
            }
            mTextView.setText(text);
        }
    }
}
