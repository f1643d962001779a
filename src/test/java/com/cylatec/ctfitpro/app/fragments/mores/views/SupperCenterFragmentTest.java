/*
 * Walks the four help pages of More → Help in an app started as a new user, going back with the
 * back key after each. Started intents come from the ShadowActivity queue once the start-up ones
 * are drained; the notification page starts its intent for a result, which the test answers after
 * writing this app's listener into the secure setting that lists enabled notification listeners.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * More → Help: the four help pages; the notification page sends the user to notification access and
 * shows the new state when the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SupperCenterFragmentTest {

    @Test
    public void helpPagesLeadToTheirSettings() throws Exception {
        MainActivity main = new AppHost("C0:11:22:33:44:55", "Z37_4455", true).startAsNewUser().get();
        MoreTabUser user = new MoreTabUser(main);
        ShadowActivity activity = shadowOf(main);
        user.tapRow(main.getText(R.string.setting_more_user_help));
        // Empties the queue of recorded intents so that each later read returns the intent of the
        // tap just made.
        while (activity.getNextStartedActivity() != null) {
            // Pages the start-up opened (notification access).
        }

        user.tapRow(main.getText(R.string.supper_center_unable_connect));
        assertTrue(user.shows(main.getText(R.string.supper_connect_help)));
        main.onBackPressed();
        // Back plus a 400 ms idle returns to the help list before the next row is tapped.
        AppHost.idle(400);

        user.tapRow(main.getText(R.string.supper_center_easy_broken));
        user.screen().findViewById(R.id.electricity_protection).performClick();
        // Each button starts one activity, so each read takes exactly the intent of the click
        // before it.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, activity.getNextStartedActivity().getAction());
        user.screen().findViewById(R.id.self_starting).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.getNextStartedActivity().getAction());
        main.onBackPressed();
        AppHost.idle(400);

        user.tapRow(main.getText(R.string.supper_center_unable_push_message));
        user.tap(main.getText(R.string.supper_whitelist_settings));
        // This page starts notification access for a result, so its intent is read from the
        // for-result queue, not through getNextStartedActivity.
        Intent access = activity.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.getAction());
        // The user allows this app's listener, then comes back.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/app.ralnovan.ancs.AncsService");
        // Returning a result for the same intent makes the page check notification access again,
        // and the secure setting already names this app's component.
        activity.receiveResult(access, Activity.RESULT_OK, null);
        AppHost.idle(100);
        // The restart hint appears only once access counts as granted.
        assertTrue(user.shows(main.getText(R.string.supper_push_message_settings_restart)));
        main.onBackPressed();
        AppHost.idle(400);

        user.tapRow(main.getText(R.string.setting_faq));
        WebView page = user.screen().findViewById(R.id.faq_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The English FAQ file is expected because the test runs under Robolectric's default
        // English locale.
        assertEquals("file:///android_asset/faq_setting_en.html", url);
        // open throws if the asset is not packaged, so this proves the loaded page exists.
        main.getAssets().open("faq_setting_en.html").close();
    }
}
