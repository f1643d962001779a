/*
 * Shows a modal dialog of single-choice lists for device display settings (unit system,
 * temperature unit, date format), each backed by its own UITableView, model and delegate. On
 * resume every list is rebuilt and its current choice is preselected from the first stored
 * ReceiveSettingData row read through LitePal. Taps only change fields on one shared in-memory
 * ReceiveSettingData. The OK button writes those fields to every stored row with updateAll; Cancel
 * drops them. Back key, cancel and outside touches are blocked, so the two buttons are the only
 * way out, and both clear the guide-first flag.
 */
package com.cylatec.ctfitpro.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.protocol.data.ReceiveSettingData;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.camera.util.BitmapUtils;

import org.litepal.LitePal;

/**
 * The numbered fields, data sources, delegates and init methods come in matching sets: table N
 * reads model N through MyDataSourceN and reports taps to mTableViewDelegateN.
 */
public class CardDialogFragment extends DialogFragment {

    /**
     * Created in onCreateView and configured in onResume, so they must not be touched before the
     * view exists.
     */
    private UITableView mTableView;
    private UITableView mTableView2;
    private UITableView mTableView3;
    private UITableView mTableView4;
    /**
     * Rebuilt on every onResume by the matching initViewModels method; the data sources read these
     * fields at call time, not at construction.
     */
    private UITableViewModel mTableViewModel;
    private UITableViewModel mTableViewModel2;
    private UITableViewModel mTableViewModel3;
    private UITableViewModel mTableViewModel4;


    /**
     * A fresh instance, not loaded from the database, so only fields changed by taps (or marked
     * with setToDefault) take part in the OK-button updateAll.
     */
    private ReceiveSettingData receiveSettingData = new ReceiveSettingData();
    /**
     * Attaches an empty argument bundle; the dialog takes no parameters.
     */
    public static CardDialogFragment newInstance(){
        Bundle args = new Bundle();
        CardDialogFragment fragment = new CardDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        // Window setup happens here because the dialog and its window exist only once the fragment
        // has started.
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Together with the key listener below, this leaves the Cancel and OK buttons as the only
        // ways to close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setWindowAnimations(R.style.MyDialogStyle);
        // Width is 75% of the width kept in BitmapUtils, truncated to int; e.g. 1080 gives 810 px.
        // Height wraps the content.
        int screenWidth = BitmapUtils.mScreenWidth;
        getDialog().getWindow().setLayout((int)(screenWidth * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);

        //重写返回按键方法，拦截系统返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming KEYCODE_BACK (returning true) stops the dialog from closing on back;
                // every other key is passed on by returning false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stacks the tables top to bottom, then a row holding the two buttons.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mTableView = new UITableView(getContext());
        linearLayout.addView(mTableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTableView2 = new UITableView(getContext());
        linearLayout.addView(mTableView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTableView4 = new UITableView(getContext());
        linearLayout.addView(mTableView4, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout btnLayout = new LinearLayout(getContext());
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        btnLayout.setBackgroundColor(getResources().getColor(R.color.color_titlebar_bg));
        // One LayoutParams object is reused for both buttons; with weight 1 each, they split the
        // row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button cancelBtn = new Button(getContext());
        params.weight = 1.0f;
        cancelBtn.setText(R.string.btn_cancel);
        btnLayout.addView(cancelBtn, params);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling updateAll, so any taps made in the lists are dropped.
                dismiss();
                UserDefaults.setGuideFirst(false, getContext());
            }
        });

        Button okBtn = new Button(getContext());
        params.weight = 1.0f;
        okBtn.setText(R.string.btn_OK);
        btnLayout.addView(okBtn, params);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Writes the touched fields of receiveSettingData to every ReceiveSettingData
                 // row, then confirms with a toast before closing.
                 receiveSettingData.updateAll();
                Toast.makeText(getContext(), R.string.settings_saving_success, Toast.LENGTH_SHORT).show();
                dismiss();
                UserDefaults.setGuideFirst(false, getContext());
            }
        });
        linearLayout.addView(btnLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data sources and delegates are attached before the models exist. That works because each
        // source reads its model field lazily, and initViewModels* assign the models right after.
        mTableView.setContentTopOffset(0);
        mTableView.setContentBottomOffset(0);
        mTableView.setSelectionMode(1);
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
        mTableView2.setContentTopOffset(0);
        mTableView2.setContentBottomOffset(0);
        mTableView2.setSelectionMode(1);
        mTableView2.setTableViewDataSource(new MyDataSource2());
        mTableView2.setTableViewDelegate(mTableViewDelegate2);
        mTableView4.setContentTopOffset(0);
        mTableView4.setSelectionMode(1);
        mTableView4.setTableViewDataSource(new MyDataSource4());
        mTableView4.setTableViewDelegate(mTableViewDelegate4);

        // These also preselect each table's current row from the database. They run on every
        // resume, so the stored value is reloaded each time the dialog comes back.
        initViewModels();
        initViewModels2();
        initViewModels4();
    }

    /**
     * Row 0 stands for the value 0 and row 1 for 1. Zero goes through setToDefault because
     * LitePal's updateAll skips fields holding Java default values unless they are marked that
     * way.
     */
    private final UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            if (indexPath.section == 0) {
                if (indexPath.row == 0) {
                    // Marks metricSystem to be written as its default (0) on the next updateAll.
                    receiveSettingData.setToDefault("metricSystem");
                } else if (indexPath.row == 1) {
                    receiveSettingData.metricSystem = 0x01;
                }
            }
        }
    };

    private final UITableViewDelegate mTableViewDelegate2 = new UITableViewDelegate() {
        @Override
        public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            if (indexPath.section == 0) {
                if (indexPath.row == 0) {
                    // Same pattern for TUnit: row 0 resets it to default 0, row 1 stores 1.
                    receiveSettingData.setToDefault("TUnit");
                } else if (indexPath.row == 1) {
                    receiveSettingData.TUnit = 0x01;
                }
            }
        }
    };
    /**
     * Same pattern for timeFormat: row 0 resets it to default 0, row 1 stores 1.
     */
    private final UITableViewDelegate mTableViewDelegate3 = new UITableViewDelegate() {
        @Override
        public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            if (indexPath.section == 0) {
                if (indexPath.row == 0) {
                    receiveSettingData.setToDefault("timeFormat");
                } else if (indexPath.row == 1) {
                    receiveSettingData.timeFormat = 0x01;
                }
            }
        }
    };
    /**
     * Same pattern for dateFormat: row 0 resets it to default 0, row 1 stores 1.
     */
    private final UITableViewDelegate mTableViewDelegate4 = new UITableViewDelegate() {
        @Override
        public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            if (indexPath.section == 0) {
                if (indexPath.row == 0) {
                    receiveSettingData.setToDefault("dateFormat");
                } else if (indexPath.row == 1) {
                    receiveSettingData.dateFormat = 0x01;
                }
            }
        }
    };


    /**
     * Forwards every structural query for the first table to mTableViewModel and creates plain
     * cells styled with the app's background and separator colors.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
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
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            // Each cell gets a 1-unit separator and a minimum content height of 40 dp, converted
            // to pixels by DimensionUtils.
            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            cell.setBackgroundColor(getResources().getColor(R.color.backagroundColor));
            cell.setSeparatorColor(getResources().getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1);
            cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(getContext(), 40));
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Binding only swaps in the cell model for the index path, so titles and view types
            // come from initViewModels.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForFooterInSection(UITableView tableView, int section) {
            return -7;
        }

    }
    /**
     * Identical to MyDataSource except that every query goes to mTableViewModel2.
     */
    class MyDataSource2 extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel2.numberOfSections();
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel2.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel2.titleForFooterInSection(section);
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel2.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel2.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            cell.setBackgroundColor(getResources().getColor(R.color.backagroundColor));
            cell.setSeparatorColor(getResources().getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1);
            cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(getContext(), 40));
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel2.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForFooterInSection(UITableView tableView, int section) {
            return -7;
        }

    }

    /**
     * Identical to MyDataSource except that every query goes to mTableViewModel3.
     */
    class MyDataSource3 extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel3.numberOfSections();
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel3.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel3.titleForFooterInSection(section);
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel3.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel3.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            cell.setBackgroundColor(getResources().getColor(R.color.backagroundColor));
            cell.setSeparatorColor(getResources().getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1);
            cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(getContext(), 40));
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel3.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForFooterInSection(UITableView tableView, int section) {
            return -7;
        }
    }

    /**
     * Identical to MyDataSource except that every query goes to mTableViewModel4.
     */
    class MyDataSource4 extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel4.numberOfSections();
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel4.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel4.titleForFooterInSection(section);
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel4.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel4.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            cell.setBackgroundColor(getResources().getColor(R.color.backagroundColor));
            cell.setSeparatorColor(getResources().getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1);
            cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(getContext(), 40));
            return cell;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel4.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForFooterInSection(UITableView tableView, int section) {
            return -7;
        }

    }

    /**
     * Builds one section with two selectable rows, metric then imperial, and preselects the row
     * matching the stored metricSystem.
     */
    protected void initViewModels() {
        mTableViewModel = new UITableViewModel();
        UITableViewSectionModel sectionModel0;
        UITableViewCellModel cellModel;
        sectionModel0 = mTableViewModel.appendNewSectionModel();
        // The model is new and has exactly one section, so this is 1 - 1 = 0, matching the section
        // 0 checked in the delegate.
        int sectionIndex = mTableViewModel.numberOfSections() - 1;
        sectionModel0.setSectionHeaderTitle(getString(R.string.more_device_unit_of_measurement));

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        cellModel.setTitleText(getString(R.string.more_unit_type_metric));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        cellModel.setTitleText(getString(R.string.more_unit_type_Imperial));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        // Loads only the metricSystem column of the first ReceiveSettingData row.
        int metricSystem = LitePal.select("metricSystem").findFirst(ReceiveSettingData.class).metricSystem;
        // Stored 0 selects row 0 and 1 selects row 1; any other value leaves no row preselected.
        if (metricSystem == 0x0) {
            mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
        } else if (metricSystem == 0x01) {
            mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
        }

    }

    /**
     * Passes the dismiss on to the hosting activity when it implements OnDismissListener, so the
     * activity learns the dialog has closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity=getActivity();
        if (activity instanceof DialogInterface.OnDismissListener){
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * Same layout as initViewModels for the temperature unit: Celsius in row 0, Fahrenheit in row
     * 1, preselected from the stored TUnit (0 gives row 0, 1 gives row 1).
     */
    private void initViewModels2() {
        mTableViewModel2 = new UITableViewModel();
        UITableViewSectionModel sectionModel0;
        UITableViewCellModel cellModel;
        sectionModel0 = mTableViewModel2.appendNewSectionModel();
        int sectionIndex = mTableViewModel2.numberOfSections() - 1;
        sectionModel0.setSectionHeaderTitle(getString(R.string.setting_temp_unit));

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        //摄氏度
        cellModel.setTitleText(getString(R.string.more_temperature_unit_centigrade));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        //华氏度
        cellModel.setTitleText(getString(R.string.more_temperature_unit_fahrenheit));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        int TUnit = LitePal.select("TUnit").findFirst(ReceiveSettingData.class).TUnit;
        if (TUnit == 0x0) {
            mTableView2.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
        } else if (TUnit == 0x01) {
            mTableView2.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
        }
    }

    /**
     * Builds the time-format list with 12-hour in row 0 and 24-hour in row 1, and preselects it on
     * mTableView3 from the stored timeFormat.
     */
    private void initViewModels3() {
        mTableViewModel3 = new UITableViewModel();
        UITableViewSectionModel sectionModel0;
        UITableViewCellModel cellModel;
        sectionModel0 = mTableViewModel3.appendNewSectionModel();
        int sectionIndex = mTableViewModel3.numberOfSections() - 1;
        sectionModel0.setSectionHeaderTitle(getString(R.string.more_device_hours_time_make));

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        //12小时制
        cellModel.setTitleText(getString(R.string.twelve_hours_make));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        //24小时制
        cellModel.setTitleText(getString(R.string.twenty_four_hours_make));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        int timeFormat = LitePal.select("timeFormat").findFirst(ReceiveSettingData.class).timeFormat;
        // Here the mapping is reversed: stored 0 preselects row 1 (24-hour) and stored 1
        // preselects row 0 (12-hour).
        if (timeFormat == 0x0) {
            mTableView3.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
        } else if (timeFormat == 0x01) {
            mTableView3.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
        }
    }

    /**
     * Builds the date-format list with year-month-day in row 0 and day-month-year in row 1.
     */
    private void initViewModels4() {
        mTableViewModel4 = new UITableViewModel();
        UITableViewSectionModel sectionModel0;
        UITableViewCellModel cellModel;
        sectionModel0 = mTableViewModel4.appendNewSectionModel();
        int sectionIndex = mTableViewModel4.numberOfSections() - 1;
        sectionModel0.setSectionHeaderTitle(getString(R.string.more_device_date_format));

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        cellModel.setTitleText(getString(R.string.format_day_ymd_long));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        cellModel.setTitleText(getString(R.string.format_day_dmy_long));
        cellModel.setSelectionStyle(0);
        sectionModel0.addCellModel(cellModel);

        // Reads only the dateFormat column of the first stored row; 0 preselects row 0, 1
        // preselects row 1, and any other value selects nothing.
        int dateFormat = LitePal.select("dateFormat").findFirst(ReceiveSettingData.class).dateFormat;
        if (dateFormat == 0x0) {
            mTableView4.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
        } else if (dateFormat == 0x01) {
            mTableView4.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
        }
    }


}
