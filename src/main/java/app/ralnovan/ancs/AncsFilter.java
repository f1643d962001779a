/*
 * Holds the notification mask in memory and keeps it in step with broadcasts.
 * AncsHelper.setAncsMask saves a mask and broadcasts ACTION_ANCS_MASK_UPDATE; onReceive picks that
 * up, saves it again and swaps the in-memory value, which AncsService.onNotificationPosted checks
 * through isPckEnabled. AncsService registers the receiver in onCreate and unregisters it in
 * onDestroy.
 */
package app.ralnovan.ancs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

/**
 * Broadcast receiver for ANCS mask changes and app filtering
 * Implementation point of filtering
 */

public class AncsFilter extends BroadcastReceiver {
    private static final String TAG = "AncsFilter";

    public static final String ACTION_ANCS_MASK_UPDATE = "app.ralnovan.ancs.action.pro.MASK_UPDATE";

    public static final String EXTRA_ANCS_MASK_NEW = "app.ralnovan.ancs.extra.pro.maskNew";

    // mask of target notify app, bits as in AncsAppPlatform
    int ancsMask = 0x1fff;


    public AncsFilter(Context context) {
        ancsMask = UserDefaults.getAncsMask(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null)
            return;
        if (intent.getAction().equals(ACTION_ANCS_MASK_UPDATE)) {
            // Defaulting to the current mask means an intent without the extra leaves the mask
            // unchanged.
            int newV = intent.getIntExtra(EXTRA_ANCS_MASK_NEW, ancsMask);
            if (newV != ancsMask) {
                ancsMask = newV;
                UserDefaults.setAncsMask(context, newV);
                if (AncsHelper.sDebug)
                    Log.d(TAG, "onReceive: ancsMask changed, newValue = " + ancsMask);
            }
        }
    }

    void register(AncsService service) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ANCS_MASK_UPDATE);
        service.registerReceiver(this, filter);
    }

    void unregister(AncsService service) {
        // unregisterReceiver throws if the receiver is not registered
        try {
            service.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only if every bit of ancsType is set. With 0x1fff any single type passes; with mask 1,
     * type 2 gives 1 & 2 = 0, so it fails.
     */
    public boolean isAncsTypeEnabled(int ancsType) {
        return (ancsMask & ancsType) == ancsType;
    }

    public boolean isPckEnabled(String pckName) {
        // Null or empty names are rejected; unmatched names are checked against Other's bit 1.
        if (TextUtils.isEmpty(pckName))
            return false;
        return isAncsTypeEnabled(AncsAppPlatform.getAncsType(pckName));
    }

}
