package com.cylatec.ctfitpro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.os.Looper;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.services.AGpsService;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartService;
import com.zaltator.protocol.watch.FakeWatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric: the permissions a user grants, Bluetooth on,
 * real services behind bindService, the watch stand-in in range, and the user's way through the
 * splash screen into MainActivity.
 */
public class AppHost {
    public static final String[] PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.READ_CONTACTS", "android.permission.CALL_PHONE",
            "android.permission.ANSWER_PHONE_CALLS", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CALL_LOG", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACTIVITY_RECOGNITION",
            "android.permission.CAMERA", "android.permission.POST_NOTIFICATIONS"};

    public final Application app = RuntimeEnvironment.getApplication();
    public final FakeWatch watch;

    /** A phone with Bluetooth on, the app's services bindable and a watch named {@code name} nearby. */
    public AppHost(String address, String name, boolean grantPermissions) {
        if (grantPermissions) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        describePermissionGroups();
        bindReal(BHUartService.class);
        bindReal(AGpsService.class);
        watch = new FakeWatch(address, name);
    }

    /** The system's permission groups (label, icon, members), as PermissionX's dialogs show them. */
    private void describePermissionGroups() {
        String[][] groups = {{"LOCATION", "location", "location", "ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION",
                "ACCESS_BACKGROUND_LOCATION"}, {"NEARBY_DEVICES", "nearby_devices", "nearby_devices", "BLUETOOTH_SCAN",
                "BLUETOOTH_ADVERTISE", "BLUETOOTH_CONNECT"}, {"CONTACTS", "contacts", "contacts", "READ_CONTACTS"},
                {"PHONE", "phone", "phone_calls", "CALL_PHONE", "ANSWER_PHONE_CALLS", "READ_PHONE_STATE"},
                {"CALL_LOG", "calllog", "call_log", "READ_CALL_LOG"}, {"STORAGE", "storage", "storage",
                "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE"}, {"ACTIVITY_RECOGNITION", "sensors",
                "activity_recognition", "ACTIVITY_RECOGNITION"}, {"CAMERA", "camera", "camera", "CAMERA"},
                {"NOTIFICATIONS", "notifications", "status_bar", "POST_NOTIFICATIONS"}};
        Resources system = Resources.getSystem();
        for (String[] group : groups) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = "android.permission-group." + group[0];
            info.packageName = "android";
            info.labelRes = system.getIdentifier("permgrouplab_" + group[1], "string", "android");
            info.icon = system.getIdentifier("perm_group_" + group[2], "drawable", "android");
            shadowOf(app.getPackageManager()).addPermissionGroupInfo(info);
            for (int i = 3; i < group.length; i++) {
                PermissionInfo permission = new PermissionInfo();
                permission.name = "android.permission." + group[i];
                permission.packageName = "android";
                permission.group = info.name;
                shadowOf(app.getPackageManager()).addPermissionInfo(permission);
            }
        }
    }

    private void bindReal(Class<? extends Service> clazz) {
        Service service = Robolectric.setupService(clazz);
        Intent intent = new Intent(app, clazz);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, clazz),
                service.onBind(intent));
    }

    /** Launches the app from its launcher activity as a new user: agrees to the privacy terms and
     *  confirms the location note; returns the MainActivity the splash screen starts. */
    public ActivityController<MainActivity> startAsNewUser() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_agree).performClick();
        idle(400);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        idle(100);
        return controller;
    }

    /** The user picks the watch in the scan list's place: connects to it and waits for the first sync. */
    public void connectWatch() {
        BHDataManager dataManager = BHDataManager.getInstance();
        com.zaltator.protocol.core.BHUartBinder.getInstance().connect(watch.device);
        waitFor(() -> dataManager.deviceInfoExtension != null && dataManager.deviceInfoExtension.getMacAddress() != null
                && com.zaltator.protocol.core.BHUartBinder.getInstance().isConnected());
    }

    /** Runs the main looper for {@code millis} of simulated time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real threads (the watch, the command queue) run while the main looper is idled. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
