/*
 * Balloon marker for heart-rate charts. A HeartRateEntry supplies its own time-and-value label,
 * and any other entry falls back to the parent's format and suffix.
 */
package com.cylatec.ctfitpro.app.fragments.chart;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;

public class HeartRateMarker extends BalloonMarker {

    public HeartRateMarker(Context context) {
        super(context);
    }

    @Override
    protected void updateContent(Entry e) {
        if (e instanceof HeartRateEntry) {
            HeartRateEntry entry = (HeartRateEntry) e;
            mTextView.setText(entry.getMarkerText(getContext()));
        } else {
            super.updateContent(e);
        }
    }
}
