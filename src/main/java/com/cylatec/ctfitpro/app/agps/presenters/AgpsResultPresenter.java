/*
 * Links a finished GPS track to the matching exercise record from the device. Between onStart and
 * onStop it observes the data manager's today-exercise info; each change is posted to the Handler,
 * which runs on the thread that built the presenter. If the latest exercise item began within one
 * minute of the track, it is attached to the result data and the track's exercise fields are
 * saved. onStart and onStop must be called in pairs, so the same observer is added once and
 * removed once.
 */
package com.cylatec.ctfitpro.app.agps.presenters;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;

import androidx.fragment.app.Fragment;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.models.AGpsSqlHelper;

public class AgpsResultPresenter {

	private AGpsResultView mAGpsResultView;
	private AgpsResultData mAgpsResultData;
	private BaseJKVOObserver mObserver = new BaseJKVOObserver() {

		@Override
		public void observeValue(Object object, String keypath, String action) {
			// Only "did change" events for the exercise-info keypath go on to update the result.
			if (!action.equals("com.davergame.util.jkvo.kvo.did.change")) {
				return;
			}

			if (!keypath.equals("ExerciseInfo_pro")) {
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The current value is read again from the singleton instead of using the
					// object passed with the event.
					BHExerciseInfo todayExercise = BHDataManager.getInstance().todayExerciseInfo;
					updateExercise(todayExercise);
				}
			});
		}
	};
	private Handler mHandler;

	public AgpsResultPresenter(AGpsResultView agpsResultView, AgpsResultData agpsResultData) {
		mAGpsResultView = agpsResultView;
		mAgpsResultData = agpsResultData;
		// Handler() binds to the Looper of the constructing thread, so the presenter must be
		// created on a thread that has one.
		mHandler = new Handler();
	}

	public void onStart() {
		BHDataManager.getInstance().addObserverForTodayExerciseInfo(mObserver);
	}

	public void onStop() {
		BHDataManager.getInstance().removeObserverForTodayExerciseInfo(mObserver);
	}

	private Context getContext() {
		// A Context is only available when the view is a Fragment; otherwise null is passed to
		// AGpsSqlHelper.
		if (mAGpsResultView instanceof Fragment) {
			return ((Fragment) mAGpsResultView).getContext();
		}
		return null;
	}

	private void updateExercise(BHExerciseInfo exerciseInfo) {
		if (exerciseInfo == null) {
			return;
		}

		BHExerciseItem exerciseItem = exerciseInfo.lastExerciseItem();
		if (exerciseItem == null) {
			return;
		}

		long exerciseDate = exerciseItem.getDate().getTime();
		long trackDate = mAgpsResultData.getTrackDate().getTime();

		// Example: a track starting at 10:00:00 and an exercise at 10:00:45 differ by 45,000 ms,
		// which is under 60,000, so they match. An exercise at 10:01:30 is only logged.
		if (Math.abs(exerciseDate - trackDate) < 60 * 1000) {
			mAgpsResultData.updateExerciseItem(exerciseItem);

			AGpsSqlHelper sqlHelper = new AGpsSqlHelper(getContext());
			sqlHelper.updateAGpsTrackExercise(mAgpsResultData.getTrack());
		} else {
			Logger.d("####不是同一个运动: trackDate = %s, exerciseDate = %s",
					DateFormat.format("yyyy-MM-dd kk:mm:ss", trackDate),
					DateFormat.format("yyyy-MM-dd kk:mm:ss", exerciseDate));
		}
	}

	/**
	 * Marker type: the presenter makes no calls on the view and only checks whether it is a
	 * Fragment.
	 */
	public interface AGpsResultView {
		// do nothing...
	}

}
