package com.zaltator.protocol.dfu;

import android.app.Activity;
import android.content.Intent;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU upload service. Its notification (id 283) opens the app's launcher screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        try {
            return Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            return null;
        }
    }
}
