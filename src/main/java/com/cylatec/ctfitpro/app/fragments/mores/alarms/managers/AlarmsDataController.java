/*
 * Connects a fragment to the data manager's alarm read and save operations and reports the results
 * as toasts. Each request returns a result code that ErrorUtility turns into an immediate message.
 * The later outcome arrives as a notification handled in receivedNotification. start must be
 * called for those notifications to be delivered, and stop unregisters them.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.managers;

import android.widget.Toast;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

/**
 * Controller of alarms data
 */

public class AlarmsDataController extends BaseController implements JKVObserver {

	private BaseFragment mParentFragment;

	public AlarmsDataController(BaseFragment parentFragment) {
		mParentFragment = parentFragment;
	}

	////////////////////////////////////////

	@Override
	public void start() {
		// Registers for both reading and saving outcomes, and stop removes exactly these two
		// registrations.
		mParentFragment.getDataManager().registerNotificationForReadingAlarms(this);
		mParentFragment.getDataManager().registerNotificationForSavingAlarms(this);
	}

	@Override
	public void stop() {
		mParentFragment.getDataManager().unregisterNotificationForReadingAlarms(this);
		mParentFragment.getDataManager().unregisterNotificationForSavingAlarms(this);
	}

	////////////////////////////////////////
	// API

	public void readAlarmsData() {
		int result = BHDataManager.getInstance().readAlarmsData();
		// Only the immediate request result is reported here; whether the read itself succeeded
		// arrives later as a notification.
		ErrorUtility.alertRequestResult(mParentFragment.getContext(), result);
	}

	public void saveAlarmsData(BHAlarmsInfo info) {
		int result = mParentFragment.getDataManager().saveAlarmsData(info);
		ErrorUtility.alertRequestResult(mParentFragment.getContext(), result);
	}

	////////////////////////////////////////
	// Notification

	@Override
	public void observeValue(Object e, String k, String c) { /* ignore */ }

	@Override
	public void receivedNotification(final String notificationName, Object noti) {

		// Toasts are shown from the fragment's UI thread, whichever thread delivered the
		// notification.
		mParentFragment.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Any other notification name is ignored without a message.
				switch (notificationName) {

					case "READING_ALARMS_SUCCESS":
						Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_syncing_success, Toast.LENGTH_SHORT).show();
						break;

					case "READING_ALARMS_FAILED":
						Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_syncing_failed, Toast.LENGTH_SHORT).show();
						break;

					case "SAVING_ALARMS_SUCCESS":
						Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_saving_success, Toast.LENGTH_SHORT).show();
						break;
					case "SAVING_ALARMS_FAILED":
						Toast.makeText(mParentFragment.getContext(), R.string.settings_alarms_saving_failed, Toast.LENGTH_SHORT).show();
						break;

				}

			}
		});
	}

}
