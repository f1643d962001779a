/*
 * Builds, entirely in code, a settings list of four system-settings shortcuts split across two
 * table sections, and opens the matching system screen when a row is tapped. onCreateViewInProgram
 * fills mTableViewModel through initViewModels before attaching MyDataSource, whose callbacks all
 * read that model for counts, view types, headers and cell contents. The click delegate maps a
 * tapped index path back to the cell id stored in its model and switches on that id.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.util.Util;

public class PermissionFragment extends BaseFragment {

    /**
     * Ids are stored in each cell model and matched in the click switch, so they identify rows
     * independently of their position; they must stay distinct.
     */
    private static final int CELL_ID_APP_PERMISSION = 0;
    private static final int CELL_ID_APP_PROTCET_LOCK = 2;
    private static final int CELL_ID_SELF_STARTING = 3;
    private static final int CELL_ID_POWER_PROTECT = 4;

    private UITableView mTableView;
    private UITableViewModel mTableViewModel;


    @Override
    protected int getLayoutId() {
        // Returns 0 as the layout id; the view hierarchy is instead built by
        // onCreateViewInProgram.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram( ViewGroup rootView,  Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        mTableView = new UITableView(mActivity);
        // Converts 12 dp to pixels with the application context for the list's top offset.
        mTableView.setContentTopOffset(DimensionUtils.dp2px(mActivity.getApplicationContext(), 12));
        // Must run before the data source is attached, because every MyDataSource callback reads
        // mTableViewModel.
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the table fills the root in both width and
        // height.
        root.addView(mTableView, -1, -1);
        return root;
    }

    @Override
    protected void onNavigationBarCreated( NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.setting_more_permission);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }


    /**
     * Section 0 holds the permission and protect-lock rows and section 1 the self-starting and
     * power rows, in the order added; index path section 1, row 1 therefore resolves to
     * CELL_ID_POWER_PROTECT.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_APP_PERMISSION);
            cellModel.accessoryType = 3;
            cellModel.setTitleText(getText(R.string.more_setting_permission));
            sectionModel.addCellModel(cellModel);
        }
        {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_APP_PROTCET_LOCK);
            cellModel.accessoryType = 3;
            cellModel.setTitleText(getText(R.string.more_setting_protect_lock));
            sectionModel.addCellModel(cellModel);
        }

        UITableViewSectionModel sectionModel2 = mTableViewModel.appendNewSectionModel();
        {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_SELF_STARTING);
            cellModel.accessoryType = 3;
            cellModel.setTitleText(getText(R.string.more_setting_slef_starting));
            sectionModel2.addCellModel(cellModel);
        }
        {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_POWER_PROTECT);
            cellModel.accessoryType = 3;
            cellModel.setTitleText(getText(R.string.more_setting_power_consumption));
            sectionModel2.addCellModel(cellModel);
        }
    }

    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked( UITableView tableView, UITableViewCell cell,  NSIndexPath indexPath) {
            // Reads the id from the model at the tapped index path; an id with no case falls to
            // default and does nothing.
            switch (mTableViewModel.cellModelAtIndexPath(indexPath).getCellId()) {
                case CELL_ID_APP_PERMISSION:
                    Util.appPermissionSetting(getContext());
                    break;
                case CELL_ID_SELF_STARTING:
                    Util.startToAutoStartSettingNotCompatibility(getContext());
                    break;
                case CELL_ID_POWER_PROTECT:
                    // The battery-optimization settings action exists only from API 23 (Android
                    // M); on older versions the tap has no effect.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Answers the table's layout questions by delegating to mTableViewModel, and creates and binds
     * the row views.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int heightForHeaderInSection( UITableView tableView, int section) {
            return -7;
        }

        @Override
        public int numberOfSections( UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection( UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell( UITableView tableView,  NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection( UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public UITableViewCell onCreateTableViewCell( UITableView tableView, int viewType) {
            // Each new cell gets the color_line_back separator color and a separator height of 1f
            // before any model is bound.
            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            cell.setSeparatorColor(getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1f);
            return cell;
        }

        @Override
        public void onBindTableViewCell( UITableView tableView,  UITableViewCell cell,  NSIndexPath indexPath) {
            // Binding assigns the model found at the given index path to the cell.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }

}
