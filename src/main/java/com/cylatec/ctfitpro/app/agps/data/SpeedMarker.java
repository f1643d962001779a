/*
 * Chart balloon marker that shows a speed entry's own marker text, built from the marker's
 * context, and lets any other kind of entry fall back to the base balloon content.
 */
package com.cylatec.ctfitpro.app.agps.data;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.app.fragments.chart.BalloonMarker;

public class SpeedMarker extends BalloonMarker {
    public SpeedMarker(Context context) {
        super(context);
    }

    @Override
    protected void updateContent(Entry e) {
        if (e instanceof SpeedChartEntry) {
            SpeedChartEntry speedChartEntry = (SpeedChartEntry) e;
            mTextView.setText(speedChartEntry.getMarkerText(getContext()));
        } else {
            super.updateContent(e);
        }
    }
}
