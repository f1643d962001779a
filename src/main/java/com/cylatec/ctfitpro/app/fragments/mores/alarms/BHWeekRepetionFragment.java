/*
 * Weekday repeat picker: it shows one switch row per weekday symbol, and each switch's state is
 * loaded from and stored back into the weekSet bit mask. Row i of section 0 corresponds to
 * BHCommands.weekFlags[i]. updateShowing sets each switch from its flag, and computeWeekSet folds
 * the switches back into weekSet, which callback returns under KeyWeekdayRepeat. The caller
 * assigns weekSet before the fragment is created.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms;

import android.os.Bundle;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.protocol.core.BHCommands;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.mores.views.WeekAndRingEditTableViewFragment;
import com.cylatec.ctfitpro.app.util.CalendarUtils;

public class BHWeekRepetionFragment extends WeekAndRingEditTableViewFragment {

    public static final String KeyWeekdayRepeat = "KeyWeekdatRepeat";

    public byte weekSet = 0;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.alarm_Repeat));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        String[] items = CalendarUtils.getWeekSymbols();
        for (String item : items) {
            SwitchTableViewCellModel model = new SwitchTableViewCellModel();
            model.setTitleText(item);
            model.checked = false;

            sectionModel.addCellModel(model);
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // Keeps any data source the superclass already installed, adding the switch-aware one only
        // when none is set.
        if (mTableView.getTableViewDataSource() == null)
            mTableView.setTableViewDataSource(new MyDataSource());
        // Runs after the models exist, so the switches reflect the incoming weekSet.
        updateShowing();
    }

    @Override
    protected void callback() {
        computeWeekSet();

        Bundle bundle = new Bundle();
        bundle.putByte(KeyWeekdayRepeat, weekSet);
        setResult(-1, bundle);
    }

    private void computeWeekSet() {
        // Starts from the current weekSet and sets or clears only each row's flag bit, so bits
        // outside weekFlags are kept.
        int count = mTableViewModel.numberOfRowsInSection(0);
        for (int i = 0; i < count; i++) {
            SwitchTableViewCellModel model = (SwitchTableViewCellModel) mTableViewModel
                    .getSectionModel(0)
                    .getCellModel(i);
            if (model.checked) {
                // Relies on getWeekSymbols returning the days in the same order as weekFlags.
                weekSet |= BHCommands.weekFlags[i];
            } else {
                weekSet &= ~BHCommands.weekFlags[i];
            }
        }
    }

    private void updateShowing() {
        int count = mTableViewModel.numberOfRowsInSection(0);
        for (int i = 0; i < count; i++) {
            SwitchTableViewCellModel model = (SwitchTableViewCellModel) mTableViewModel
                    .getSectionModel(0)
                    .getCellModel(i);
            model.checked = checkWeek(BHCommands.weekFlags[i]);
        }
        mTableView.reload(false, false);
    }

    private boolean checkWeek(byte week) {
        // True only when every bit of week is set in weekSet. For example, with a flag of 0x04 and
        // weekSet 0x05, 0x05 & 0x04 gives 0x04, so the switch shows on.
        return (week & weekSet) == week;
    }

    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // Switch rows need a SwitchTableViewCell, and every other view type falls back to the
            // superclass.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            } else {
                return super.onCreateTableViewCell(tableView, viewType);
            }
        }
    }

}
