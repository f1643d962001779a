/*
 * Lets the user edit the sport heart-rate reminder: an on/off switch plus a high and a low bpm
 * limit. Values come from the first stored ReceiveSettingData row and from moreCellModel, which
 * the opener must set before the navigation bar and view are built. Tapping a limit row opens a
 * wheel picker that onResume has rebuilt. Its select callback updates the cell model and the
 * matching field, then reloads the tapped row. Save writes everything back to all stored rows and
 * the caller's model. It then sends the values to the device, or raises a pending-update flag and
 * shows a toast when no device is connected.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;
import com.cylatec.ctfitpro.app.fragments.setting.more.SportHeartCellModel;
import com.cylatec.ctfitpro.app.util.DialogUtil;

import org.litepal.LitePal;

/**
 * 高低心率提醒
 */
public class SportHeartRemindFragment extends BaseFragment {
    protected UITableView mTableView;
    protected UITableViewModel mTableViewModel;
    private SwitchTableViewCellModel switchCellModel;
    private SportHeartCellModel heartHighCellModel;
    private SportHeartCellModel heartLowCellModel;
    /**
     * Supplied by whoever opens this screen. Its title names the bar, its enabled flag seeds the
     * switch, and save copies the switch state back into it.
     */
    public SettingsMoreCellModel moreCellModel;
    /**
     * Row tapped most recently. Both picker select callbacks reload this row, so the delegate must
     * set it before a picker is shown.
     */
    private NSIndexPath mLastSelectedIndexPath;
    private OptionsPickerView heartHighPickerView;
    private OptionsPickerView heartLowPickerView;
    /**
     * High limit in bpm, loaded in initViewModels and updated on each pick. It seeds the picker's
     * unit text and starting index whenever the picker is rebuilt.
     */
    private int heartHigh;
    /**
     * Low limit in bpm; it plays the same role as heartHigh for the low picker.
     */
    private int heartLow;
    public int requestCode;


    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }


    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setFillStatusBar(true);
        navigationBar.setTitle(moreCellModel.getTitleText());
        navigationBar.setRightButtonTitle(getString(R.string.btn_save));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the switch into the caller's model and refreshes its value text before
                // setResult, so the previous screen can show the new state.
                moreCellModel.enabled = switchCellModel.checked;
                moreCellModel.updateValueText();
                setResult(Activity.RESULT_OK);
                ReceiveSettingData receiveSetting = new ReceiveSettingData();
                // LitePal's updateAll leaves fields holding Java default values untouched.
                // Switching off therefore needs setToDefault to really write 0, while switching on
                // writes 1.
                if (switchCellModel.checked) {
                    receiveSetting.sportHeartHighSwitch = 1;
                } else {
                    receiveSetting.setToDefault("sportHeartHighSwitch");
                }
                receiveSetting.sportHeartHigh = heartHighCellModel.sportHeart;
                receiveSetting.sportHeartLow = heartLowCellModel.sportHeart;
                // updateAll with no conditions rewrites every stored ReceiveSettingData row, not
                // only the first row read in initViewModels.
                receiveSetting.updateAll();
                // Offline, only the UserDefaults update flag is raised and a toast is shown.
                // Online, the sport heart-rate values are written to the device immediately.
                if (!BHUartBinder.getInstance().isConnected()) {
                    UserDefaults.setUpdateSetting(getContext(), true);
                    Toast.makeText(mActivity, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                }else {
                    BHDataManager.getInstance().writeUserSportHrInfo();
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editing_tableview;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        this.mTableView = (UITableView) findViewById(R.id.fragment_edit_tableview);
        this.mTableView.setTableViewDataSource(new MyDataSource());
        this.mTableView.setTableViewDelegate(new MyDelegate());
        // Must run after moreCellModel is assigned, since the switch reads its enabled flag.
        this.initViewModels();
    }

    protected void initViewModels() {
        this.mTableViewModel = new UITableViewModel();
        // findFirst yields the first stored row, or null when there is none. The next two lines
        // need a row to exist.
        ReceiveSettingData receiveSettingData = LitePal.findFirst(ReceiveSettingData.class);
        heartHigh = receiveSettingData.sportHeartHigh;
        heartLow = receiveSettingData.sportHeartLow;
        //开关
        UITableViewSectionModel sectionModel;
        // Section 0 holds only the switch. Section 1 holds the high limit at row 0 and the low
        // limit at row 1, positions MyDelegate tests directly, so reordering cells means changing
        // those checks too.
        sectionModel = this.mTableViewModel.appendNewSectionModel();
        this.switchCellModel = new SwitchTableViewCellModel();
        this.switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        this.switchCellModel.checked = moreCellModel.enabled;
        sectionModel.addCellModel(this.switchCellModel);
        //设置开关下界面
        sectionModel = this.mTableViewModel.appendNewSectionModel();
        this.heartHighCellModel = new SportHeartCellModel();
        this.heartHighCellModel.setTitleText(getText(R.string.heartrate_highest));
        this.heartHighCellModel.unit = getString(R.string.unit_bpm);
        this.heartHighCellModel.setHeartHeart(heartHigh);
        sectionModel.addCellModel(this.heartHighCellModel);
        this.heartLowCellModel = new SportHeartCellModel();
        this.heartLowCellModel.setTitleText(getText(R.string.heartrate_lowest));
        this.heartLowCellModel.unit = getString(R.string.unit_bpm);
        this.heartLowCellModel.setHeartHeart(heartLow);
        sectionModel.addCellModel(this.heartLowCellModel);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding both pickers on every resume makes their starting index and unit text reflect
        // the current heartHigh and heartLow. Each build replaces the previous picker instance.
        showPickerHeartHighView();
        showPickerHeartLowView();
    }

    /**
     * Builds the high-limit picker but does not display it; MyDelegate calls show() when row 0 of
     * section 1 is tapped.
     */
    private void showPickerHeartHighView() {
        // Wheel index i means getListHight().get(i). The starting index is (heartHigh - 100) / 5,
        // so 150 bpm gives 10, and 152 also gives 10 through integer division.
        heartHighPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                heartHighCellModel.setHeartHeart(heartHighCellModel.getListHight().get(options1));
                // Keeping the field in step with the cell means the next rebuild starts at the
                // chosen value. The tapped row is then redrawn.
                heartHigh = heartHighCellModel.sportHeart;

                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                // Live preview while the wheel turns: the value under the wheel plus the bpm unit
                // replaces the picker's text.
                String str = heartHighCellModel.getListHight().get(options1) +
                        getString(R.string.unit_bpm);
                heartHighPickerView.getTextView().setText(str);
            }
        }).setUnitText(heartHigh + "" + getString(R.string.unit_bpm))
                .setTitleText(getString(R.string.heartrate_highest))
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setSelectOptions((heartHigh - 100) / 5)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true).build();
        // The finished dialog goes to DialogUtil.dialogBottom. setNPicker then loads the same list
        // that options1 indexes in both callbacks.
        DialogUtil.dialogBottom(heartHighPickerView);
        heartHighPickerView.setNPicker(heartHighCellModel.getListHight());
    }

    private void showPickerHeartLowView() {
        // Mirrors the high picker against getListLow(). The starting index is (heartLow - 40) / 5,
        // so 60 bpm gives 4.
        heartLowPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                heartLowCellModel.setHeartHeart(heartLowCellModel.getListLow().get(options1));
                heartLow = heartLowCellModel.sportHeart;
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                String str = heartLowCellModel.getListLow().get(options1) +
                        getString(R.string.unit_bpm);
                heartLowPickerView.getTextView().setText(str);
            }
        }).setUnitText(heartLow + "" + getString(R.string.unit_bpm))
                .setTitleText(getString(R.string.heartrate_lowest))
                .setDividerColor(Color.WHITE)
                .setContentTextSize(18)
                .setSelectOptions((heartLow - 40) / 5)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.BLACK)
                .setTitleColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.LTGRAY)
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2.5f)
                .isDialog(true).build();
        DialogUtil.dialogBottom(heartLowPickerView);
        heartLowPickerView.setNPicker(heartLowCellModel.getListLow());
    }

    /**
     * Forwards every count, view type and title query to mTableViewModel, so the table's shape
     * follows exactly what initViewModels appended.
     */
    class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // Switch rows get a SwitchTableViewCell. Any other view type gets a plain
            // UITableViewCell with the background colour, and its content arrives through setModel
            // at bind time.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                UITableViewCell<SwitchTableViewCellModel> cell = new SwitchTableViewCell(getContext(), viewType);
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1.0f);
                return cell;
            } else {
                UITableViewCell cell = new UITableViewCell(getContext(), viewType);
                cell.setBackgroundColor(getColor(R.color.backagroundColor));
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1.0f);
                return cell;
            }
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel model = mTableViewModel.cellModelAtIndexPath(indexPath);
            cell.setModel(model);
        }
    }

    class MyDelegate extends UITableViewDelegate {

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // The path is recorded on every tap, including the switch row in section 0, which
            // opens nothing. Only the two section 1 rows show a picker.
            mLastSelectedIndexPath = indexPath;
            if (indexPath.section == 1 && indexPath.row == 0) {
                heartHighPickerView.show();
            } else if (indexPath.section == 1 && indexPath.row == 1) {
                heartLowPickerView.show();
            }
        }
    }

}
