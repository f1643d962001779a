/*
 * Builds the speed chart's marker in a Robolectric application context with native graphics, so
 * measuring text gives real widths. It then feeds the marker one chart entry and checks the
 * label's text and the widths laid out for it.
 */
package com.cylatec.ctfitpro.app.agps.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The speed chart's balloon on a tapped point: sized for the text it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedMarkerTest {

    @Test
    public void balloonIsLaidOutForTheTappedPointsText() {
        SpeedMarker marker = new SpeedMarker(RuntimeEnvironment.getApplication());
        // The entry's value 12.5 is printed with two decimals and the unit, giving 12.50 km/h; the
        // second argument is passed as null.
        marker.refreshContent(new SpeedChartEntry(3, 12.5f, 0), null);
        TextView text = (TextView) marker.getChildAt(0);
        assertEquals("12.50 km/h", text.getText().toString());
        assertTrue(marker.getWidth() >= text.getPaint().measureText("12.50 km/h"));
        assertEquals(marker.getWidth(), text.getWidth());
    }
}
