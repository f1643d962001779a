/*
 * Provides a chart popup marker for MPAndroidChart, built as a FrameLayout holding one centred
 * TextView over a white-tinted background image. When a point is highlighted, the chart calls
 * refreshContent, which sets the text and then measures and lays out the view. The chart then
 * calls draw, which places the marker above the point and clamps it inside the chart bounds. For
 * candle entries the marker shows the high value. For other entries it reads the static bloodHs
 * and bloodLs arrays at the entry's x index, so those arrays must hold a value for every
 * highlighted x.
 */
package com.cylatec.ctfitpro.app.fragments.bloodpressure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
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

public class BloodMarker extends FrameLayout implements IMarker {

    protected TextView mTextView;


    private MPPointF mOffset = new MPPointF();

    /**
     * constructor
     * 构造器
     *
     * @param context 上下文
     */
    public BloodMarker(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        this.setBackgroundResource(R.mipmap.bg_chart_marker);
        setBackgroundTintList(ColorUtils.colors(Color.WHITE));
        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(10f);
        // The text view is at least as wide as the background image, so short labels still fill
        // the bubble.
        mTextView.setMinimumWidth(this.getBackground().getIntrinsicWidth());
        mTextView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mTextView,params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    // runtime data
    private WeakReference<Chart> mWeakChart;
    /**
     * Applied with String.format to the float value. With "%.0f" and suffix "mmHg", a value of 120
     * reads "120mmHg".
     */
    private String mFormat = "%.1f";
    private CharSequence mSuffix = null;

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setSuffix(CharSequence suffix) {
        mSuffix = suffix;
    }

    /**
     * Passing null resets the offset to zero instead of storing null.
     */
    public void setOffset(MPPointF offset) {
        mOffset = offset;
        if (mOffset == null) {
            mOffset = new MPPointF();
        }
    }

    public void setOffset(float offsetX, float offsetY) {
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally and puts its bottom edge on the point. An 80×40 marker
        // gives (-40, -40). An odd width such as 81 also gives -40, because the halving is integer
        // division.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    public void setChartView(Chart chart) {
        // Holds the chart weakly so the marker does not keep the chart alive.
        mWeakChart = new WeakReference<Chart>(chart);
    }

    public Chart getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    /**
     * A single reused result object avoids allocating on every draw. Each call overwrites the
     * value returned by the previous one.
     */
    private MPPointF mOffset2 = new MPPointF();

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        MPPointF offset = getOffset();
        mOffset2.x = offset.x;
        mOffset2.y = offset.y;

        Chart chart = getChartView();

        float width = getWidth();
        float height = getHeight();


        // Keeps the marker inside the chart horizontally. With posX 290, width 80, offset -40 and
        // a chart width of 300, the right edge would reach 330, so the offset becomes 300-290-80 =
        // -70. With posX 10 the left edge would be at -30, so the offset becomes -10.
        if (mOffset2.x + posX < 0) {
            mOffset2.x = -posX;
        }  else if (chart != null && (posX + width + mOffset2.x) > chart.getWidth()) {
            mOffset2.x = chart.getWidth() - posX - width;
        }

        // The same vertical clamp applies. Near the top, the marker is pushed down to y = 0, which
        // can cover the point itself.
        if (mOffset2.y + posY < 0) {
            mOffset2.y = -posY;
        } else if (chart != null && (posY + height + mOffset2.y) > chart.getHeight()) {
            mOffset2.y = chart.getHeight() - posY - height;
        }

        return mOffset2;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        updateContent(e);

        // Measures the new text and lays out at the origin so that getWidth and getHeight hold
        // real values before the offset is computed in draw.
        int measuredWidth = MeasureSpec.makeMeasureSpec(getSuggestedMinimumWidth(), MeasureSpec.UNSPECIFIED);
        int measuredHeight = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.UNSPECIFIED);
        measure(measuredWidth, measuredHeight);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        // The canvas state is saved and restored so the translation does not affect anything the
        // chart draws afterwards.
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        // This is the ordinary View draw, not this overload, so there is no recursion.
        draw(canvas);
        canvas.restoreToCount(saveId);
    }


    protected void updateContent(Entry e) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            String txt = String.format(Locale.getDefault(), mFormat, ce.getHigh());
            if (mSuffix != null) {
                txt = txt + mSuffix;
            }
            mTextView.setText(txt);

        } else {
            if (bloodHs != null && bloodLs != null) {
                String txt;
                // When y equals the high value at that x, the entry belongs to the high line. With
                // bloodHs[2]=120 and bloodLs[2]=80, both (2,120) and (2,80) display "120/80mmHg",
                // high first. If either array is null, the previous text stays.
                if (bloodHs[(int) e.getX()] == (int) e.getY()) {
                    txt = String.format(Locale.getDefault(), mFormat, e.getY()) + "/" + bloodLs[(int) e.getX()];
                } else {
                    txt = bloodHs[(int) e.getX()] + "/" + String.format(Locale.getDefault(), mFormat, e.getY());
                }
                if (mSuffix != null) {
                    txt = txt + mSuffix;
                }
                mTextView.setText(txt);
            }
        }
    }

    /**
     * The arrays are static, so every BloodMarker instance reads the same data.
     */
    public static int[] bloodHs;
    public static int[] bloodLs;
}
