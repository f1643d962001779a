/*
 * Maps a request result code to a short toast and stays silent on success.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import android.content.Context;
import android.widget.Toast;

import com.zaltator.protocol.core.BHUartBinder;
import com.cylatec.ctfitpro.R;

public class ErrorUtility {

	public static void alertRequestResult(Context context, int error) {

		switch (error) {

			case 1: // no connection
				// A no-connection code shows nothing if the binder reports a live connection.
				if (BHUartBinder.getInstance().isConnected()) {
					break;
				}
				Toast.makeText(context, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
				break;

			case 2: // operation underway
				Toast.makeText(context, R.string.device_msg_syncing, Toast.LENGTH_SHORT).show();
				break;

			case 0: // success
				break;

			// Every other code shows a generic failure message.
			default:
				Toast.makeText(context, R.string.device_msg_operation_failed, Toast.LENGTH_SHORT).show();
				break;

		}

	}
}
