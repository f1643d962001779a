package com.cylatec.ctfitpro.app.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.HomeFragment;
import com.cylatec.ctfitpro.app.fragments.StatisticsFragment;
import com.cylatec.ctfitpro.app.fragments.WatchDays;
import com.cylatec.ctfitpro.app.fragments.setting.UserTaps;
import com.cylatec.ctfitpro.app.fragments.steps.views.StepsDayActivity;
import com.cylatec.ctfitpro.app.fragments.steps.views.StepsDayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share button on Home, Statistics and a day detail hands a screenshot to the share chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static void tapShare(Activity activity, Class<? extends Fragment> screen) {
        Fragment fragment = WatchDays.fragment(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), screen);
        fragment.getView().findViewById(R.id.widget_uititlebar_rightTextView).performClick();
        // Gives the share handling time to start the chooser before it is read.
        AppHost.idle(100);
    }

    private static void assertSharedScreenshot(Activity activity) {
        // Each call consumes one started activity, so every tap needs its own assertion.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
    }

    @Test
    public void shareHandsAScreenshotToTheChooser() {
        AppHost host = new AppHost("C0:11:22:33:44:65", "Z37_4465", true);
        MainActivity main = host.startAsNewUser().get();
        tapShare(main, HomeFragment.class);
        assertSharedScreenshot(main);

        // Tab 3 shows Statistics, and tab 2 later returns to Home, whose steps ring opens the
        // steps day detail.
        UserTaps.tab(main, 3);
        AppHost.idle(500);
        tapShare(main, StatisticsFragment.class);
        assertSharedScreenshot(main);

        UserTaps.tab(main, 2);
        AppHost.idle(500);
        StepsDayActivity day = WatchDays.openDetail(main, 0, R.id.home_steps_CustomView, StepsDayActivity.class);
        tapShare(day, StepsDayFragment.class);
        assertSharedScreenshot(day);
        // Stops the fake watch that the host started.
        host.watch.shutdown();
    }
}
