package com.cylatec.ctfitpro.app.agps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.cylatec.ctfitpro.app.agps.data.AGpsAnnotation;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK view (no map SDK is available here): a plain view that draws the track
 * as a polyline of its lat/lng projected into the view box, the annotations as dots (the first
 * green, later ones red) and the centre (user position) as a blue dot. The lifecycle calls the
 * fragments forward do nothing.
 */
public class MapViewCompat extends View {

    private static final int DEFAULT_TRACK_COLOR = 0xFF2196F3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private List<AgpsTrackPoint> mTrackPoints;
    private int mTrackColor = DEFAULT_TRACK_COLOR;
    private boolean mFitTrack;
    private final List<AGpsAnnotation> mAnnotations = new ArrayList<>();
    private boolean mHasCenter;
    private double mCenterLat, mCenterLng;

    // projection of the last draw: lat/lng → px
    private double mMinX, mMaxY, mScale;
    private float mOffsetX, mOffsetY;

    public MapViewCompat(Context context) {
        this(context, null);
    }

    public MapViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E6E1);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void initialize() {
        invalidate();
    }

    // The stand-in has no location button, zoom controls or logo.
    public void setLocationButtonEnable(boolean enable) {
    }

    public void setZoomControlEnable(boolean enable) {
    }

    public void hideLogo() {
    }

    public void setCenter(double latitude, double longitude) {
        mHasCenter = true;
        mCenterLat = latitude;
        mCenterLng = longitude;
        invalidate();
    }

    /**
     * null clears the track. zoomToSpan true fits the view to the whole track; false keeps the
     * centre in the middle.
     */
    public void updateTrackOverlay(List<AgpsTrackPoint> points, boolean zoomToSpan) {
        updateTrackOverlay(points, mTrackColor, zoomToSpan);
    }

    public void updateTrackOverlay(List<AgpsTrackPoint> points, int color, boolean zoomToSpan) {
        mTrackPoints = points == null ? null : new ArrayList<>(points);
        mTrackColor = color;
        mFitTrack = zoomToSpan;
        invalidate();
    }

    public void addAnnotation(AGpsAnnotation annotation) {
        if (annotation == null) return;
        mAnnotations.add(annotation);
        invalidate();
    }

    private static double projX(double lat, double lng) {
        return lng * Math.cos(Math.toRadians(lat));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 24 * getResources().getDisplayMetrics().density;
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        if (w <= 0 || h <= 0 || !setupProjection(w, h, pad)) return;

        if (mTrackPoints != null && mTrackPoints.size() > 1) {
            mPath.reset();
            for (int i = 0; i < mTrackPoints.size(); i++) {
                AgpsTrackPoint p = mTrackPoints.get(i);
                float x = toX(p.latitude, p.longitude), y = toY(p.latitude);
                if (i == 0) mPath.moveTo(x, y);
                else mPath.lineTo(x, y);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setColor(mTrackColor);
            canvas.drawPath(mPath, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mAnnotations.size(); i++) {
            AGpsAnnotation a = mAnnotations.get(i);
            drawDot(canvas, toX(a.latitude, a.longitude), toY(a.latitude), i == 0 ? Color.GREEN : Color.RED);
        }
        if (mHasCenter) drawDot(canvas, toX(mCenterLat, mCenterLng), toY(mCenterLat), DEFAULT_TRACK_COLOR);
    }

    private void drawDot(Canvas canvas, float x, float y, int color) {
        float r = 6 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, r + 2, mPaint);
        mPaint.setColor(color);
        canvas.drawCircle(x, y, r, mPaint);
    }

    /**
     * Box of everything drawn (track, annotations, centre); without zoomToSpan it is widened so the
     * centre sits in the middle. false when there is nothing to draw.
     */
    private boolean setupProjection(float w, float h, float pad) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        List<double[]> latLngs = new ArrayList<>();
        if (mTrackPoints != null) {
            for (AgpsTrackPoint p : mTrackPoints) latLngs.add(new double[]{p.latitude, p.longitude});
        }
        for (AGpsAnnotation a : mAnnotations) latLngs.add(new double[]{a.latitude, a.longitude});
        if (mHasCenter) latLngs.add(new double[]{mCenterLat, mCenterLng});
        if (latLngs.isEmpty()) return false;
        for (double[] ll : latLngs) {
            double x = projX(ll[0], ll[1]);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, ll[0]);
            maxY = Math.max(maxY, ll[0]);
        }
        if (mHasCenter && !mFitTrack) {
            double cx = projX(mCenterLat, mCenterLng);
            double halfX = Math.max(cx - minX, maxX - cx), halfY = Math.max(mCenterLat - minY, maxY - mCenterLat);
            minX = cx - halfX;
            maxX = cx + halfX;
            minY = mCenterLat - halfY;
            maxY = mCenterLat + halfY;
        }
        double spanX = maxX - minX, spanY = maxY - minY;
        // a single point (or a straight line) gets a box of about 100 m
        double minSpan = 0.001;
        if (spanX < minSpan && spanY < minSpan) {
            minX -= minSpan / 2;
            maxY += minSpan / 2;
            spanX = spanY = minSpan;
        }
        mScale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
        mMinX = minX;
        mMaxY = maxY;
        mOffsetX = pad + (float) (w - spanX * mScale) / 2;
        mOffsetY = pad + (float) (h - spanY * mScale) / 2;
        return true;
    }

    private float toX(double lat, double lng) {
        return mOffsetX + (float) ((projX(lat, lng) - mMinX) * mScale);
    }

    private float toY(double lat) {
        return mOffsetY + (float) ((mMaxY - lat) * mScale);
    }
}
