/*
 * Vibration setting editor: it unpacks ringSet into a vibration-type picker row and a repeat-count
 * picker row. On finish it packs the two picks back into ringSet and returns the byte under
 * EXTRA_RINGSET. Conversions between the byte and the names or counts go through BHAlarmUtils and
 * BHRingSet.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms;

import android.content.Context;
import android.os.Bundle;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.protocol.manager.BHRingSet;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.cell.PickerCellModel;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.cell.PickerTableViewCell;
import com.cylatec.ctfitpro.app.fragments.mores.data.AlarmsPickerOptionsUtils;
import com.cylatec.ctfitpro.app.fragments.mores.views.WeekAndRingEditTableViewFragment;
import com.cylatec.ctfitpro.app.util.BHAlarmUtils;

public class RingEditFragment extends WeekAndRingEditTableViewFragment {

    public static final String EXTRA_RINGSET = "EXTRA_RINGSET";

    public byte ringSet;

    /**
     * A picker row index maps to a type code through this array; callback indexes it with the
     * selected row, so its order must match the options built from it.
     */
    private int[] mVibrationTypes = new int[]{0, 1, 2, 3, 4, 5, 6, 7};

    private PickerCellModel vibrationTypeCellModel, repeatCountCellModel;

    /**
     * Also used by BHScheduleEditingFragment to label its ring row with the same text this screen
     * preselects.
     */
    public static CharSequence getRingVibrationTypeName(Context context, byte ringSet) {
        return BHAlarmUtils.parseVibrationTypeName(context, ringSet);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.vibration_title));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        String[] types = BHAlarmUtils.getVibrationTypeOptions(getContext(), mVibrationTypes);

        vibrationTypeCellModel = new PickerCellModel();
        vibrationTypeCellModel.setTitleText(getText(R.string.vibration_type));
        vibrationTypeCellModel.optionsArray = new String[][]{types};

        // Preselects by matching the display name, so the name parsed from ringSet has to be one
        // of the option strings.
        String selectedType = BHAlarmUtils.parseVibrationTypeName(getContext(), ringSet).toString();
        vibrationTypeCellModel.setSelectedValues(new String[]{selectedType});
        vibrationTypeCellModel.detailMode = 2;

        sectionModel.addCellModel(vibrationTypeCellModel);

        sectionModel = mTableViewModel.appendNewSectionModel();

        repeatCountCellModel = new PickerCellModel();
        repeatCountCellModel.setTitleText(getText(R.string.vibration_repeat));
        repeatCountCellModel.optionsArray = AlarmsPickerOptionsUtils.createRingRepeatCountOptions();

        // The repeat count is preselected as its decimal string.
        byte repeat = BHRingSet.getRingRepeatCount(ringSet);
        repeatCountCellModel.setSelectedValues(new String[]{Integer.toString(repeat)});
        sectionModel.addCellModel(repeatCountCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // Replaces whatever data source the superclass set, so picker rows get a
        // PickerTableViewCell.
        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        // Index of the chosen row in the single picker column, which is then looked up in
        // mVibrationTypes.
        int selectedIndex = vibrationTypeCellModel.selectedRows[0];

        // Each setter takes the result of the previous one, so both changes end up in the returned
        // byte.
        ringSet = BHRingSet.setRingVibrateType(ringSet, (byte) (mVibrationTypes[selectedIndex] & 0xff));
        ringSet = BHRingSet.setRingRepeatCount(ringSet, (byte) (repeatCountCellModel.getSelectedIntSum() & 0xff));

        Bundle bundle = new Bundle();
        bundle.putByte(EXTRA_RINGSET, ringSet);
        setResult(-1, bundle);
    }

    class MyDataSource extends MTableViewDataSource {

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // Picker rows get a PickerTableViewCell, and every other view type falls back to the
            // superclass.
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.onCreateTableViewCell(tableView, viewType);
        }
    }

}
