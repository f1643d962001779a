package com.cylatec.ctfitpro.app.agps.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.models.AGpsUserDefaults;
import app.ralnovan.assistant.uitableview.DimensionUtils;

/**
 * Hosts the map of the source chosen in AGpsUserDefaults (AGpsMapSource), the scale button
 * (id agps_btn_scale, its click is handled by the fragment) and the GPS-signal image.
 */
public class AGpsMapView extends FrameLayout {

    private MapViewCompat mMapViewCompat;
    private int mMapSource;
    private final ImageButton mScaleButton;
    private final ImageView mGpsSignalView;

    public AGpsMapView(Context context) {
        this(context, null);
    }

    public AGpsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int margin = DimensionUtils.dp2px(context, 8);
        mScaleButton = new ImageButton(context);
        mScaleButton.setId(R.id.agps_btn_scale);
        mScaleButton.setImageResource(R.mipmap.ic_above);
        LayoutParams scaleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        scaleParams.setMargins(margin, margin, margin, margin);

        mGpsSignalView = new ImageView(context);
        mGpsSignalView.setImageResource(R.mipmap.agps_signal0);
        LayoutParams signalParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        signalParams.setMargins(margin, margin, margin, margin);

        initialize(null, null);
        addView(mScaleButton, scaleParams);
        addView(mGpsSignalView, signalParams);
    }

    /**
     * Puts in a new map for the current source, replacing the old one. The caller drives the new
     * map's lifecycle.
     */
    public void initialize(Activity activity, Bundle savedInstanceState) {
        if (mMapViewCompat != null) removeView(mMapViewCompat);
        mMapSource = AGpsUserDefaults.getMapSource(getContext());
        mMapViewCompat = new MapViewCompat(getContext());
        addView(mMapViewCompat, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * true when the map source chosen in the settings differs from the one this map was made for.
     */
    public boolean updateMapSource() {
        return AGpsUserDefaults.getMapSource(getContext()) != mMapSource;
    }

    public MapViewCompat getMapViewCompat() {
        return mMapViewCompat;
    }

    public View getScaleButton() {
        return mScaleButton;
    }

    public void setGpsSignalDrawable(int resId) {
        mGpsSignalView.setImageResource(resId);
    }
}
