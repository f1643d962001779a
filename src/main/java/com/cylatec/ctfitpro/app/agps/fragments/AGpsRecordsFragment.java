/*
 * Fragment that lists track records for the date chosen in a date bar and acts as the passive view
 * of a records presenter. Each time the view appears or the date changes, the bar's current
 * timestamp goes to the presenter, which answers through the view callbacks below (reload,
 * goneView, alertToDelete, showRemarkEditor, showTrackResult). The table's data source, tap
 * delegate and swipe delegate all read rows from the presenter by row index and hand user actions
 * back to it. A remark editor's result is written into the row remembered when that editor was
 * opened.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;
import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.accotations.SportTypeExtension;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.agps.presenters.AgpsRecordsPresenter;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.widgets.DateBar;

public class AGpsRecordsFragment extends BaseFragment implements AgpsRecordsPresenter.AgpsRecordsView, DateBar.OnDateSelectionChangedListener {

    private UITableView mTableView;
    private TextView mTextView;

    private DateBar mDateSelectionBar;
    private AgpsRecordsPresenter mRecordsPresenter;

    /**
     * Row whose remark editor was opened last; set in showRemarkEditor and read in
     * onFragmentResult to find the record to rename, so it stays null until an editor has been
     * shown.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.agps_track_history);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is built only once per fragment instance; later calls keep the existing
        // one and whatever records it already holds.
        if (mRecordsPresenter == null) {
            mRecordsPresenter = new AgpsRecordsPresenter(getContext(), this);
        }
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDateSelectionBar = findViewById(R.id.AgpsRecordsFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);

        mTextView = findViewById(R.id.agps_records_no_history);
        mTableView = findViewById(R.id.fragment_AgpsRecords_tableView);
        //
        // add this line to disable top offset of UITableView
        //
        mTableView.setContentTopOffset(0);

        mTableView.setSwipeActionEnabled(true);
        mTableView.setSectionFooterSeparatorEnable(false);
        mTableView.setSectionHeaderSeparatorEnable(false);

        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
        mTableView.setSwipeDelegate(onCreateSwipeDelegate());
        mTableView.setDisallowParentInterceptWhenSwiping(true);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Reloads on every appearance using the date the bar shows now, so coming back from the
        // result screen or the editor refreshes the list for the same day.
        onDateSelectionChanged(mDateSelectionBar);
    }

    private UITableViewDataSource onCreateTableViewDataSource() {
        return new UITableViewDataSource() {
            @Override
            public int numberOfRowsInSection(UITableView tableView, int section) {
                // Zero rows while the presenter does not exist yet, because the table can ask for
                // counts before onActivityCreated has created it.
                return mRecordsPresenter == null ? 0 : mRecordsPresenter.recordsCount();
            }

            @Override
            public int viewTypeForCell(UITableView tableView, NSIndexPath p) {
                // Every row uses the same subvalue cell type, so any created cell can be bound to
                // any row.
                return UITableViewCell.VIEW_TYPE_SUBVALUE;
            }

            @Override
            public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
                UITableViewCell cell = new UITableViewCell(getContext(), viewType);
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                // Rows are at least 60dp tall, converted to pixels for the current screen density.
                cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(mActivity.getApplicationContext(), 60));
                return cell;
            }

            @Override
            public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                // Unlike the row count, this does not check for a null presenter; it is only
                // reached for rows counted above, and that count is zero without a presenter.
                AgpsTrack record = mRecordsPresenter.recordItem(indexPath.row);
                cell.setTitleText(SportTypeExtension.getAgpsSportName(record.sportType, getContext()));
                cell.setValueText(mRecordsPresenter.parseValue(record));
                cell.setDetailText(mRecordsPresenter.parseDetail(record));
                cell.setImageDrawable(SportTypeExtension.getAgpsSportIcon(record.sportType, getContext()));
            }

            @Override
            public int heightForFooterInSection(UITableView tableView, int section) {
                return -7;
            }

            @Override
            public int heightForHeaderInSection(UITableView tableView, int section) {
                return -7;
            }
        };
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath index) {
                // The tapped index path goes to the presenter, which decides what follows;
                // showTrackResult is the view callback that pushes the result screen.
                mRecordsPresenter.loadTrack(index);
            }
        };
    }

    private UITableViewDelegate.SwipeDelegate onCreateSwipeDelegate() {
        return new UITableViewDelegate.SwipeDelegate() {
            @Override
            public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
                return true;
            }

            @Override
            public SwipeActionsConfiguration trailingSwipeActions(UITableView tableView, NSIndexPath indexPath) {
                // Every row may be swiped, but the actions come from the presenter and do not
                // depend on the row; with no presenter there are none.
                return mRecordsPresenter != null ? mRecordsPresenter.getTrailingSwipeActions() : null;
            }

            @Override
            public void didSelectSwipeAction(UITableView tableView, SwipeAction swipeAction, NSIndexPath indexPath) {
                mRecordsPresenter.performSwipeAction(swipeAction, indexPath);
            }
        };
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
        // All three must hold: the editor confirmed, a row was remembered and a bundle came back;
        // otherwise nothing changes.
        if (resultCode == Activity.RESULT_OK && mLastSelectedIndexPath != null && result != null) {
            //
            // handle edit result
            //
            String remark = result.getString("ARGUMENT_MARK_NAME");

            AgpsTrack record = mRecordsPresenter.recordItem(mLastSelectedIndexPath.row);
            // The record is changed in place, then the presenter is told and only that one row is
            // redrawn rather than the whole table.
            record.name = remark;

            mRecordsPresenter.onTrackNameUpdated(record);
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void goneView() {
        // Shows the no-history text and still reloads the table, so it re-reads the row count from
        // the presenter and drops any old rows.
        mTextView.setVisibility(View.VISIBLE);
        mTableView.reload();
    }

    @Override
    public void reload() {
        mTextView.setVisibility(View.GONE);
        mTableView.reload();
    }

    @Override
    public void alertToDelete(CharSequence message, final NSIndexPath selectedIndex) {
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(message);
        // Only the confirm action deletes, using the index captured when the sheet was built; the
        // cancel action has no handler, so it runs nothing.
        actionSheet.addAlertAction(new AlertAction(2, R.string.btn_sure, new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet actionSheet, AlertAction alertAction) {
                mRecordsPresenter.deleteTrackRecord(selectedIndex, false);
            }
        }));
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.show(true);
    }

    @Override
    public void showTrackResult(AgpsResultData resultData) {
        requireNavigationFragment().pushFragment(AGpsResultFragment.create(resultData), true);
    }

    @Override
    public void showRemarkEditor(NSIndexPath selectedIndex, AgpsTrack record) {
        mLastSelectedIndexPath = selectedIndex;
        // The row number is passed as the editor's request code, while onFragmentResult finds the
        // row through mLastSelectedIndexPath instead.
        RemarkEditorFragment.create(record.startTime, record.name).showForResult(selectedIndex.row, this);
    }

    @Override
    public void onDateSelectionChanged(DateBar sender) {
        if (mRecordsPresenter != null) {
            // The bar's current date in epoch milliseconds is what the presenter loads records
            // for.
            long startTimestamp = sender.getNowDate().getTime();
            mRecordsPresenter.onViewAppeared(startTimestamp);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_records;
    }

}
