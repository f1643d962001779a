/*
 * Drives the More tab's permission screen in an app started as a new user, tapping each row and
 * checking which system settings intent the activity started. ShadowActivity records started
 * intents in order, so the test first drains the ones left over from start-up and then reads
 * exactly one intent per tapped row.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * More → Permissions: each row opens its system settings page for this app.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {

    @Test
    public void rowsOpenTheSystemSettingsPages() {
        MainActivity main = new AppHost("C0:11:22:33:44:55", "Z37_4455", true).startAsNewUser().get();
        MoreTabUser user = new MoreTabUser(main);
        ShadowActivity activity = shadowOf(main);
        user.tapRow(main.getText(R.string.setting_more_permission));
        // Empties the queue of recorded intents; without this the first read below would return a
        // start-up intent instead of the details page.
        while (activity.getNextStartedActivity() != null) {
            // Pages the start-up opened (notification access).
        }

        user.tapRow(main.getText(R.string.more_setting_permission));
        Intent details = activity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is addressed by a package: URI, so the data string must be exactly
        // "package:" followed by this app's package name.
        assertEquals("package:" + main.getPackageName(), details.getDataString());
        // No vendor auto-start page on this phone: the app's details page instead.
        user.tapRow(main.getText(R.string.more_setting_slef_starting));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.getNextStartedActivity().getAction());
        user.tapRow(main.getText(R.string.more_setting_power_consumption));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, activity.getNextStartedActivity().getAction());
        user.tapRow(main.getText(R.string.more_setting_protect_lock));
        // Null here means the lock-protection row started no activity at all.
        assertNull(activity.getNextStartedActivity());
    }
}
