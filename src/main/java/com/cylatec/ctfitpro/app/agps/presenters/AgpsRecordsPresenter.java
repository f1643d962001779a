/*
 * Loads an account's recorded GPS tracks from AGpsSqlHelper into an in-memory list and serves them
 * to a table view by row index, with formatted title, detail, value and subtitle text for each
 * row. onViewAppeared runs the query; the view then reloads and reads rows through recordsCount
 * and recordItem. The trailing swipe actions, delete and edit, are built once in the constructor,
 * and performSwipeAction routes the chosen one. Delete first asks the view to confirm;
 * deleteTrackRecord with isConfirm false removes the record from the database, the list and the
 * view. Row indices are positions in trackRecords, so they hold only until the list is next
 * replaced or changed.
 */
package com.cylatec.ctfitpro.app.agps.presenters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.agps.models.AGpsSqlHelper;
import com.cylatec.ctfitpro.app.util.CalendarUtils;
import com.cylatec.ctfitpro.app.util.Units;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgpsRecordsPresenter {
	
	/**
	 * performSwipeAction compares the tapped action's id with these two values to choose delete or
	 * edit.
	 */
	private static final int SWIPE_ACTION_DELETE =  28600 + 72;
	private static final int SWIPE_ACTION_REMARK =  28600 + 73;
	
	private final Context mContext;
	private final AgpsRecordsView mRecordsView;
	private SwipeActionsConfiguration mTrailingSwipeActions;
	
	private AGpsSqlHelper mAGpsSqlHelper;
	/**
	 * Backing list for the table rows: a successful query replaces it, a null query result clears
	 * it, and a successful delete removes one entry.
	 */
	private ArrayList<AgpsTrack> trackRecords = new ArrayList<>();
	private Handler mHandler;
	
	/**
	 * Created on first use by getDateFormat and reused afterwards: medium date plus short time in
	 * the default locale.
	 */
	private DateFormat mDateFormat;

	public AgpsRecordsPresenter(@NonNull Context context, @NonNull AgpsRecordsView recordsView) {
		mContext = context;
		mRecordsView = recordsView;
		mHandler = new Handler();
		mAGpsSqlHelper = new AGpsSqlHelper(context);
		
		mTrailingSwipeActions = new SwipeActionsConfiguration();
		// A full swipe runs the first action added, which is delete.
		mTrailingSwipeActions.setPerformFirstActionWithFullSwipe(true);
		
		SwipeAction deleteAction = new SwipeAction(SWIPE_ACTION_DELETE);
		deleteAction.setActionStyle(1);
		deleteAction.setTitle(context.getText(R.string.btn_delete));
		mTrailingSwipeActions.addSwipeAction(deleteAction);

		SwipeAction remarkAction = new SwipeAction(SWIPE_ACTION_REMARK);
		remarkAction.setActionStyle(0);
		remarkAction.setTitle(context.getString(R.string.all_btn_edit));
		mTrailingSwipeActions.addSwipeAction(remarkAction);
		
	}
	
	/**
	 * A null result counts as "no records": the list is emptied and the view hidden. Any non-null
	 * list, even an empty one, replaces the current list and triggers a reload.
	 */
	private void queryTrackRecords(long accountId) {
		ArrayList<AgpsTrack> records = mAGpsSqlHelper.listAllAGpsTrack(accountId);

		if (records != null) {
			trackRecords = records;
			mRecordsView.reload();

		} else {
			// The list is cleared rather than set to null, so recordItem and the list's other
			// users still have a list to work on.
			trackRecords.clear();

			mRecordsView.goneView();
		}
	}
	
	private DateFormat getDateFormat() {
		if (mDateFormat == null) {
			mDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		}
		
		return mDateFormat;
	}

	public void onViewAppeared(long accountId) {
		queryTrackRecords(accountId);
	}
	
	public SwipeActionsConfiguration getTrailingSwipeActions() {
		return mTrailingSwipeActions;
	}
	
	public void performSwipeAction(@NonNull SwipeAction action, @NonNull NSIndexPath indexPath) {
		if (action.getActionId() == SWIPE_ACTION_DELETE) { // delete
			deleteTrackRecord(indexPath, true);
			
		} else if (action.getActionId() == SWIPE_ACTION_REMARK) { // remark
			// Only the row of the index path is used; the section is ignored.
			mRecordsView.showRemarkEditor(indexPath, recordItem(indexPath.row));
		}
	}

	public int recordsCount() {
		return trackRecords == null ? 0 :  trackRecords.size();
	}
	
	/**
	 * A stale or out-of-range row throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public AgpsTrack recordItem(int index) {
		return trackRecords.get(index);
	}
	
	public void loadTrack(@NonNull NSIndexPath indexPath) {
		AgpsTrack track = recordItem(indexPath.row);
		
		// The point list is filled in place on the track object, so later opens reuse it. A track
		// that has no stored points queries again on every open.
		if (track.trackPoints.size() == 0) { //如果没有被加载，则需要要重新加载轨迹点。
			mAGpsSqlHelper.queryPointsAndHrs(track);
		}
		
		AgpsResultData resultData = new AgpsResultData(track);
		mRecordsView.showTrackResult(resultData);
	}
	
	public void deleteTrackRecord(@NonNull NSIndexPath indexPath, boolean isConfirm) {
		AgpsTrack track = recordItem(indexPath.row);
		
		if (isConfirm) { //需要确认
			// The confirmation text embeds parseTitle, so an unnamed track is shown by its date
			// and duration.
			String message = mContext.getString(R.string.agps_message_confirm_to_delete_track, parseTitle(track));
			mRecordsView.alertToDelete(message, indexPath);
			
		} else { //直接删除列表数据
			deleteTrackRecordImmediately(track);
		}
	}
	
	private void deleteTrackRecordImmediately(@NonNull AgpsTrack track) {
		// The list and the view change only when the database delete reports success; on failure
		// the row stays.
		boolean isSuccess = mAGpsSqlHelper.delete(track);
		if (isSuccess) { //刷新UI
			// ArrayList.remove(Object) removes the first element equal to this track.
			trackRecords.remove(track);
			mRecordsView.reload();
		}
	}
	
	public void onTrackNameUpdated(@NonNull AgpsTrack track) {
		mAGpsSqlHelper.updateAGpsTrackName(track, "name");
	}

	public CharSequence parseTitle(AgpsTrack track) {
		// Minutes are truncated by integer division. Example: an unnamed track lasting 1,530 s
		// gives "<date time>, 25" followed by the minutes unit. A named track of 5,234 m gives
		// "name (5.23" plus the km unit and ")".
		if (TextUtils.isEmpty(track.name)) {
			return TextUtils.concat(getDateFormat().format(new Date(track.startTime)), ", ",
					Long.toString(track.durationInSeconds() / 60), Units.Time.minutes(mContext));
			
		} else {
			// The distance in the title is always in km, whatever Units.Distance.isImperial says.
			return StringUtils.format("%s (%.2f%s)", track.name, track.distance / 1000.0, Units.Distance.km(mContext));
		}
	}
	
	public CharSequence parseDetail(AgpsTrack track) {
		if (TextUtils.isEmpty(track.name)) {
			return TextUtils.concat(CalendarUtils.getHourMinutes(track.startTime)
					, "-", CalendarUtils.getHourMinutes(track.endTime));
		} else {
			return TextUtils.concat(CalendarUtils.getHourMinutes(track.startTime)
					, "-", CalendarUtils.getHourMinutes(track.endTime));
		}
	}
	
	public CharSequence parseValue(AgpsTrack track) {
		// Example: 1,530 s and 5,000 m in imperial mode give "25" plus the minutes unit, a
		// newline, then 5 × 0.62137 = 3.10685, printed as "3.11" plus the mile unit.
		if (TextUtils.isEmpty(track.name)) {
			
			long minutes = track.durationInSeconds() / 60;
			double distance;
			CharSequence units;
			if (Units.Distance.isImperial) { //mile
				distance = track.distance / 1000.0 * 0.62137;
				units = Units.Distance.mile(mContext);
			} else { //km
				distance = track.distance / 1000.0;
				units = Units.Distance.km(mContext);
			}
			
			CharSequence minutesStr = TextUtils.concat(Long.toString(minutes), Units.Time.minutes(mContext));
			String distanceStr = StringUtils.format("%.2f%s", distance, units);
			
			// Using + with a String turns the CharSequence pieces into a plain String, so any text
			// styling is dropped.
			return minutesStr + "\n" + distanceStr;
			
		} else {
			
			long minutes = track.durationInSeconds() / 60;
			double distance;
			CharSequence units;
			if (Units.Distance.isImperial) { //mile
				distance = track.distance / 1000.0 * 0.62137;
				units = Units.Distance.mile(mContext);
			} else { //km
				distance = track.distance / 1000.0;
				units = Units.Distance.km(mContext);
			}
			
			CharSequence minutesStr = TextUtils.concat(Long.toString(minutes), Units.Time.minutes(mContext));
			String distanceStr = StringUtils.format("%.2f%s", distance, units);
			
			return minutesStr + "\n" + distanceStr;
		}
	}
	
	public CharSequence parseSubtitle(AgpsTrack track) {
		// An unnamed track's title already carries date and duration, so this subtitle shows
		// distance. A named track's title carries distance, so its subtitle shows date and
		// duration.
		if (TextUtils.isEmpty(track.name)) {
			 
			double distance;
			CharSequence units;
			if (Units.Distance.isImperial) { //mile
				distance = track.distance / 1000.0 * 0.62137;
				units = Units.Distance.mile(mContext);
			} else { //km
				distance = track.distance / 1000.0;
				units = Units.Distance.km(mContext);
			}
			return StringUtils.format("%s %.2f%s", mContext.getText(R.string.sport_title_distance), distance, units);
			
		} else {
			String dateString = getDateFormat().format(new Date(track.startTime));
			long minutes = track.durationInSeconds() / 60;
			
			return TextUtils.concat(dateString, ", ", mContext.getText(R.string.agps_duration), ": ",
					Long.toString(minutes), Units.Time.minutes(mContext));
		}
	}

	/**
	 * Callbacks the presenter makes into the list screen. reload follows every change to the
	 * records, and goneView follows a null query result.
	 */
	public interface AgpsRecordsView {
		void showTrackResult(AgpsResultData resultData);
		void goneView();
		void reload();
		void alertToDelete(CharSequence message, NSIndexPath indexPath);
		void showRemarkEditor(@NonNull NSIndexPath indexPath, AgpsTrack track);
	}
}
