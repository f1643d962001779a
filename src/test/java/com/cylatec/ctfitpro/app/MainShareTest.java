/*
 * Tests the share icon in the main screen's title bar, reached through MoreTabUser after
 * startAsNewUser has walked through the splash flow. The first test reads the chooser intent the
 * tap starts and checks the send intent inside it, including its image type and a stream Uri under
 * the external images collection. The second test registers FullMediaStore under the media store's
 * authority, so the screenshot cannot be stored. It picks two targets in turn on the sheet that
 * opens, checks each toast, and confirms that no activity was started.
 */
package com.cylatec.ctfitpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The share icon of a main tab: a screenshot of the screen is saved and handed to Android's share
 * chooser; when it can't be saved, the share sheet opens (WeChat is never installed here).
 */
@RunWith(RobolectricTestRunner.class)
public class MainShareTest {

    @Test
    public void shareIconHandsTheScreenshotToTheChooser() {
        // All permissions are granted, and the address and name describe the watch the host puts
        // in range.
        AppHost host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        MoreTabUser user = new MoreTabUser(host.startAsNewUser().get());
        // The title bar's right text view is the share icon.
        user.screen().findViewById(R.id.widget_uititlebar_rightTextView).performClick();

        Intent chooser = shadowOf(user.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri screenshot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must lie under the external images collection, which shows the screenshot
        // went into the media store.
        assertTrue(screenshot.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    /** A media store that takes nothing in, as on a phone whose storage is full. */
    public static class FullMediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the share icon and, on the sheet that opens, the target {@code target}. */
    private static void shareAndPick(MoreTabUser user, int target) {
        user.screen().findViewById(R.id.widget_uititlebar_rightTextView).performClick();
        // Gives the sheet time to show before the latest dialog is searched.
        AppHost.idle(500);
        View sheet = AppHost.latestDialog().getWindow().getDecorView();
        // The target is found by its string among the sheet's views.
        MoreTabUser.textView(sheet, user.main.getString(target)).performClick();
        AppHost.idle(500);
    }

    @Test
    public void unsavedScreenshotGoesToTheShareSheet() {
        // Registered before the host and activities start, so the app's media store calls reach
        // this provider.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        AppHost host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        MoreTabUser user = new MoreTabUser(host.startAsNewUser().get());
        shareAndPick(user, R.string.openshare_target_wechat);
        // Picking the first target only shows a toast.
        assertEquals(user.main.getString(R.string.openshare_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        shareAndPick(user, R.string.openshare_target_more);
        assertEquals(user.main.getString(R.string.openshare_share_failed), ShadowToast.getTextOfLatestToast());
        // No activity was started: no chooser opens once saving has failed.
        assertNull(shadowOf(user.main).getNextStartedActivity());
    }
}
