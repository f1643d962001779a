/*
 * Base for managers that turns a request result code into a short toast: 0 shows nothing, 2 shows
 * a syncing message, 1 shows a no-connection message, and any other code shows an operation-failed
 * message.
 */
package com.cylatec.ctfitpro.app.managers;

import android.content.Context;
import android.widget.Toast;

import com.zaltator.protocol.core.BHUartBinder;
import com.cylatec.ctfitpro.R;

abstract class BaseManager implements IManager {

    void alertRequestResult(Context context, int resultCode) {
        switch (resultCode) {
            case 0:
                break;

            case 2:
                Toast.makeText(context, R.string.device_msg_syncing, Toast.LENGTH_SHORT).show();
                break;

            case 1: // Disconnect
                // Code 1 stays silent when the binder still reports a connection.
                if (!BHUartBinder.getInstance().isConnected()) {
                    Toast.makeText(context, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                Toast.makeText(context, R.string.device_msg_operation_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
