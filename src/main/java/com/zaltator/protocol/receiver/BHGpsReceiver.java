/*
 * Turns GPS open, stop and cancel broadcasts into calls on the Callback given at construction,
 * passing a sport type along with the open request.
 */
package com.zaltator.protocol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BHGpsReceiver extends BroadcastReceiver {

    /**
     * May be null: each branch of onReceive checks it, so with a null callback every broadcast is
     * ignored.
     */
    private final Callback mCallback;

    public interface Callback {
        void onOpenGpsRequest(int accType);
        void onStopGpsRequest();
        void onCancelGpsRequest();
    }

    public BHGpsReceiver(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String what = intent.getAction();

        // TextUtils.isEmpty catches a null action as well as an empty one, so such intents are
        // dropped before the switch, which would throw on a null string.
        if (TextUtils.isEmpty(what))
            return;

        // Actions are compared with String.equals, so only these exact strings are handled and any
        // other action falls through with no call.
        switch (what) {
            case "com.cylatec.ctfitpro.BHDataManager.NOTIFICATION_GPS_OPEN":
                if (mCallback != null) {
                    // If the extra is absent the callback gets 2.
                    int accType = intent.getIntExtra("com.zaltator.protocol.core.pro.EXTRA_GPS_SPORT_TYPE", 2);
                    mCallback.onOpenGpsRequest(accType);
                }
                break;
            case "com.cylatec.ctfitpro.BHDataManager.NOTIFICATION_GPS_STOP":
                if (mCallback != null) {
                    mCallback.onStopGpsRequest();
                }
                break;
            case "com.cylatec.ctfitpro.BHDataManager.NOTIFIACTION_GPS_CANCEL":
                if (mCallback != null) {
                    mCallback.onCancelGpsRequest();
                }
                break;
        }
    }
}
