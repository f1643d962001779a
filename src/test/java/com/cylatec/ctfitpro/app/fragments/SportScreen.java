package com.cylatec.ctfitpro.app.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.agps.services.AGpsService;
import com.cylatec.ctfitpro.app.agps.services.AGpsServiceBinder;

import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.tabbar.TabBar;

/**
 * The user's way to the Sport tab and through it: the app started as a new user with the watch
 * connected, tab 1 tapped, and the phone's GPS fed a track through Robolectric's location shadow.
 * Tests using it run with a UK locale (metric units; a US locale switches the app to miles on the
 * first sync).
 */
public class SportScreen {
    public final AppHost host = new AppHost("C0:11:22:33:44:66", "Z37_4466", true);
    public final MainActivity main;
    private final LocationManager mLocationManager;
    private double mLatitude = 31.2304;

    public SportScreen() {
        SportFragment.flag = 0;
        main = host.startAsNewUser().get();
        host.connectWatch();
        mLocationManager = host.app.getSystemService(LocationManager.class);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tab(1);
    }

    public void tab(int position) {
        TabBar tabBar = find(main.getWindow().getDecorView(), TabBar.class);
        tabBar.getChildAt(position).performClick();
        AppHost.idle(1100);
    }

    /** The screen on top of the Sport tab. */
    public Fragment top() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavigationFragment && ((NavigationFragment) fragment).getRootFragment() instanceof SportFragment) {
                return ((NavigationFragment) fragment).getTopFragment();
            }
        }
        return null;
    }

    public <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    public CharSequence text(int id) {
        return ((TextView) view(id)).getText();
    }

    /** Taps record and picks the sport at {@code index} in the type dialog. */
    public void record(int index) {
        view(R.id.agps_btn_recording).performClick();
        AppHost.idle(100);
        AlertDialog dialog = (AlertDialog) AppHost.latestDialog();
        dialog.getListView().performItemClick(null, index, index);
        AppHost.idle(2100);
    }

    /** The next fix of the track: {@code metresNorth} further north, with the given speed and accuracy, a second later. */
    public void move(double metresNorth, float speed, float accuracy) {
        AppHost.idle(1000);
        mLatitude += metresNorth / 111000.0;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(mLatitude);
        location.setLongitude(121.4737);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(mLocationManager).simulateLocation(location);
        AppHost.idle(10);
    }

    /** Holds the record button through the 3-2-1 countdown, then lifts the finger. */
    public void holdToStop() {
        View button = view(R.id.agps_btn_recording);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.idle(4200);
        long up = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.idle(500);
    }

    /** Waits until the app's command queue is idle (no write for a while), so a watch push is not taken for a reply. */
    public void settle() {
        int count;
        do {
            count = host.watch.received.size();
            AppHost.idle(1100);
            try {
                Thread.sleep(1300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (count != host.watch.received.size());
    }

    /** The watch pushes a frame and the app handles it. */
    public void push(int cmd, int ext, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        settle();
        host.watch.push(cmd, ext, bytes);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppHost.idle(100);
    }

    public boolean watchReceived(int... frameStart) {
        return host.watch.received.stream().anyMatch(f -> {
            for (int i = 0; i < frameStart.length; i++) if (f.length <= i || (f[i] & 0xFF) != frameStart[i]) return false;
            return true;
        });
    }

    /** Clicks the button labelled {@code label} in the dialog on top. */
    public static void tapInDialog(Dialog dialog, CharSequence label) {
        View button = findText(dialog.getWindow().getDecorView(), label.toString());
        if (button == null) throw new AssertionError("no " + label + " in the dialog");
        button.performClick();
        AppHost.idle(100);
    }

    public AGpsService gpsService() {
        AGpsService[] service = new AGpsService[1];
        host.app.bindService(new Intent(host.app, AGpsService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((AGpsServiceBinder) binder).getGpsService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        AppHost.idle(10);
        return service[0];
    }

    public static <T> T find(View root, Class<T> clazz) {
        if (clazz.isInstance(root)) return clazz.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), clazz);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
