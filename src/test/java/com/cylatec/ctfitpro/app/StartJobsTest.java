/*
 * Walks the launch path and MainActivity's first reactions, one scenario per test. Each test
 * builds an AppHost, with or without granted permissions. It then either starts SplashActivity
 * itself or calls startAsNewUser, and steers through dialogs by clicking views found by id or by
 * their text. The helpers find text in view trees, pick the showing alert with a given message,
 * answer a permission request with denials, find the first-run card and tap its table rows. They
 * also write unit settings to LitePal before a test. Results are read from started intents,
 * toasts, LitePal rows, UserDefaults flags and the activity's finishing state. Timed idle calls
 * let delayed dialogs and starts happen.
 */
package com.cylatec.ctfitpro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.SportFragment;
import com.permissionx.guolindev.dialog.RationaleDialog;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.ralnovan.ancs.AncsService;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * The way in from the launcher: privacy, location note and permissions on the splash screen, then
 * the first things MainActivity shows and does (notification access, first-run card, Bluetooth
 * off, tabs, Back).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * One watch address and name shared by every host built in these tests.
     */
    private static final String ADDRESS = "C0:11:22:33:44:66";
    private static final String NAME = "Z37_4466";

    /**
     * Returns the first TextView, searched depth first, whose whole text equals the given string,
     * or null; text must not be null because equals is called on it.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown alert whose message is the given string, or null. */
    private static AlertDialog alertWith(int messageRes) {
        // The shown-dialogs list can still hold dialogs that were closed earlier, so isShowing
        // keeps only the ones on screen now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(messageRes)) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Answers the permission request the splash screen made with a denial of every permission. */
    private static void denyAll(SplashActivity splash, boolean showRationale) {
        // The rationale answer is set for every requested permission before replying, so any check
        // the app makes afterwards sees the chosen value.
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        for (String permission : request.requestedPermissions) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, showRationale);
        }
        // The results array matches the requested permissions one for one, all of them DENIED.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Replies with the last request's own code; the splash screen must already have asked for
        // permissions, or there is no request to answer.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Lets any dialog the denial triggers appear.
        AppHost.idle(100);
    }

    private static Intent nextStarted(SplashActivity splash) {
        // Idles first, so a start posted after a dialog button click has taken place before it is
        // read.
        AppHost.idle(100);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void refusedPrivacyClosesTheAppAndIsAskedAgain() {
        // The host is built only for the setup it does, such as enabling Bluetooth and binding
        // services.
        new AppHost(ADDRESS, NAME, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The same 1100 ms wait startAsNewUser uses before it looks for the privacy dialog.
        AppHost.idle(1100);
        Dialog privacy = AppHost.latestDialog();
        privacy.findViewById(R.id.privacy_dialog_disagree).performClick();
        assertTrue(splash.isFinishing());
        // Refusing stores no agreement.
        assertFalse(UserDefaults.isPrivacyAgreed(splash));

        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idle(1100);
        // A new privacy dialog instance appears on the next launch, so the refusal was not
        // remembered.
        assertNotSame(privacy, AppHost.latestDialog());
        assertTrue(AppHost.latestDialog().findViewById(R.id.privacy_dialog_agree).isShown());
    }

    @Test
    public void deniedPermissionsStillLeadToMain() {
        // false grants nothing, so the splash screen has to ask for permissions.
        new AppHost(ADDRESS, NAME, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle(1100);
        AppHost.latestDialog().findViewById(R.id.privacy_dialog_agree).performClick();
        assertTrue(UserDefaults.isPrivacyAgreed(splash));
        AppHost.idle(400);
        // The location note is picked out by its message text.
        AlertDialog note = alertWith(R.string.location_permission_details);
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);

        // Denied with a rationale: the reason dialog; refusing it still opens MainActivity.
        denyAll(splash, true);
        // With the rationale flag true, the library shows its reason dialog, checked below by its
        // hint text.
        RationaleDialog reason = (RationaleDialog) AppHost.latestDialog();
        assertTrue(reason.isShowing());
        assertTrue(findText(reason.getWindow().getDecorView(), splash.getString(R.string.again_obtain_location_hint)) != null);
        reason.getNegativeButton().performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // Next launch, denied for good: the forward-to-settings dialog, then MainActivity again.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle(1100);
        // With the rationale flag now false, the denial counts as permanent, and a new dialog
        // instance is expected.
        denyAll(splash, false);
        RationaleDialog forward = (RationaleDialog) AppHost.latestDialog();
        assertNotSame(reason, forward);
        assertTrue(forward.isShowing());
        forward.getNegativeButton().performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void mainOpensOnHomeAndAsksForNotificationAccess() {
        MainActivity main = new AppHost(ADDRESS, NAME, true).startAsNewUser().get();
        // Pager item 2 is where MainActivity opens.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.as_tab_pager)).getCurrentItem());
        // The notification-access prompt is identified by its message.
        AlertDialog access = alertWith(R.string.turn_on_message_receiving_permissions);
        access.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        // The positive button leads to the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void grantedNotificationAccessIsNotAskedFor() {
        AppHost host = new AppHost(ADDRESS, NAME, true);
        // Stores the app's AncsService component, flattened, in the setting that lists enabled
        // notification listeners, so the app sees access as already granted.
        Settings.Secure.putString(host.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(host.app, AncsService.class).flattenToString());
        host.startAsNewUser();
        // With access granted, no prompt with that message is on screen after startup.
        assertNull(alertWith(R.string.turn_on_message_receiving_permissions));
    }

    private static CardDialogFragment card(MainActivity main) {
        // Returns the first CardDialogFragment among the activity's fragments and fails the test
        // if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CardDialogFragment) {
                return (CardDialogFragment) fragment;
            }
        }
        throw new AssertionError("no first-run card");
    }

    private static void tapRow(Dialog dialog, int titleRes) {
        View row = findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(titleRes));
        // Climbs from the row's title label to its UITableViewCell, the view that takes the tap.
        while (!(row instanceof UITableViewCell)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Writes one value to all three unit fields of every stored settings row.
     */
    private static void storeUnits(int metricSystem) {
        ReceiveSettingData stored = new ReceiveSettingData();
        stored.metricSystem = metricSystem;
        stored.TUnit = metricSystem;
        stored.dateFormat = metricSystem;
        if (metricSystem == 0) {
            // LitePal's update leaves out fields that hold Java default values, so for 0 each
            // field is marked with setToDefault to force 0 into the row.
            stored.setToDefault("metricSystem");
            stored.setToDefault("TUnit");
            stored.setToDefault("dateFormat");
        }
        stored.updateAll();
    }

    @Test
    public void firstRunCardSavesTheChosenUnits() {
        AppHost host = new AppHost(ADDRESS, NAME, true);
        MainActivity main = host.startAsNewUser().get();
        // Units start at 0 after the app has started and before the card is used, so any change on
        // save comes from the taps.
        storeUnits(0);
        Dialog dialog = card(main).getDialog();
        tapRow(dialog, R.string.more_unit_type_Imperial);
        tapRow(dialog, R.string.more_temperature_unit_fahrenheit);
        // OK is found by its text in the card's window.
        findText(dialog.getWindow().getDecorView(), main.getString(R.string.btn_OK)).performClick();
        AppHost.idle(100);

        ReceiveSettingData saved = LitePal.findFirst(ReceiveSettingData.class);
        assertEquals(1, saved.metricSystem);
        assertEquals(1, saved.TUnit);
        // metricSystem and TUnit become 1 from the two taps, and dateFormat keeps the stored 0.
        assertEquals(0, saved.dateFormat);
        assertEquals(main.getString(R.string.settings_saving_success), ShadowToast.getTextOfLatestToast());
        assertFalse(UserDefaults.isGuideFirst(main));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstRunCardCancelOnlyClearsTheGuideFlag() {
        MainActivity main = new AppHost(ADDRESS, NAME, true).startAsNewUser().get();
        // Starts from units 1, so tapping metric and then cancelling must leave the stored 1
        // unchanged.
        storeUnits(1);
        Dialog dialog = card(main).getDialog();
        tapRow(dialog, R.string.more_unit_type_metric);
        findText(dialog.getWindow().getDecorView(), main.getString(R.string.btn_cancel)).performClick();
        AppHost.idle(100);

        assertEquals(1, LitePal.findFirst(ReceiveSettingData.class).metricSystem);
        assertFalse(UserDefaults.isGuideFirst(main));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bluetoothOffDialogOpensTheEnableRequestOrExits() {
        AppHost host = new AppHost(ADDRESS, NAME, true);
        // The host turned Bluetooth on, so it is switched off here, before the app starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = host.startAsNewUser().get();
        alertWith(R.string.all_msg_ble_off).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        // The positive button starts the system's enable request for a result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // The user says no: the dialog returns, and Exit closes the app.
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        // A cancelled result brings the dialog back, and its negative button exits.
        alertWith(R.string.all_msg_ble_off).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsSwitchExceptDuringAGpsWorkout() {
        MainActivity main = new AppHost(ADDRESS, NAME, true).startAsNewUser().get();
        ViewPager pager = main.findViewById(R.id.as_tab_pager);
        // The tab bar is taken to be the second child of the pager's parent.
        TabBar bar = (TabBar) ((ViewGroup) pager.getParent()).getChildAt(1);
        bar.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The static flag set to 1 makes the app refuse the tab change; finally puts it back to 0
        // because a static value outlives this test.
        SportFragment.flag = 1;
        try {
            bar.getChildAt(4).performClick();
            assertEquals(main.getString(R.string.end_exercise_back), ShadowToast.getTextOfLatestToast());
            assertEquals(1, pager.getCurrentItem());
            // Both the page and the highlight stay on tab 1.
            assertEquals(1, bar.getCurrentSelectedPosition());
        } finally {
            SportFragment.flag = 0;
        }
        // With the flag cleared, the same tap switches to tab 4.
        bar.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = new AppHost(ADDRESS, NAME, true).startAsNewUser().get();
        // The first Back only moves the task to the background, and the second one finishes the
        // activity.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
