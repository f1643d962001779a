/*
 * Settings screen with a single map-source section whose two selectable rows save the value 1 or 2
 * in AGpsUserDefaults. The view is built in code as a vertical layout holding one table, and the
 * table is fed from a UITableViewModel through a data-source adapter. onViewCreated clears the
 * model, onCreateTableViewDataSource creates a new one and binds it, and configureData then fills
 * it and preselects the row that matches the stored value. Selecting a row writes its value back.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.models.AGpsUserDefaults;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

public class AGpsSettingsFragment extends BaseFragment {
    private UITableView mTableView;
    private UITableViewModel mTableViewModel;

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setFillStatusBar(true);
        navigationBar.setTitle(R.string.settings_title);
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is given; the view is built in onCreateViewInProgram below.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mTableView = new UITableView(container.getContext());
        // The table fills the whole vertical layout, which is the only child the layout has.
        linearLayout.addView(mTableView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setTitle(R.string.settings_title);
        }
        mTableView.setSelectionMode(1);
        // Dropping the old model makes onCreateTableViewDataSource create a fresh one for
        // configureData to fill; without this, a recreated view would append the map section again
        // to the old model.
        mTableViewModel = null;
        // The data source has to be created before configureData runs, because that is where the
        // model configureData fills gets created and bound.
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
        // configure data
        configureData();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        // Redraws the rows each time the screen appears, so the table shows the current model.
        mTableView.reload();
    }

    private final UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellSelected(UITableView tableView, UITableViewCell selectedCell, NSIndexPath index) {
            // Row 0 stores 1 and row 1 stores 2, which is the same mapping configureData uses for
            // the preset; taps in any other section or row store nothing.
            if (index.section == 0) {
                if (index.row == 0) {
                    AGpsUserDefaults.setMapSource(1, getContext());
                } else if (index.row == 1) {
                    AGpsUserDefaults.setMapSource(2, getContext());
                }
            }
        }

    };

    private void configureData() {
        // Normally the model already exists, because onCreateTableViewDataSource runs first; this
        // guard only matters if configureData is called on its own.
        if (mTableViewModel == null) {
            mTableViewModel = new UITableViewModel();
        }

        UITableViewSectionModel sectionModelDevice = mTableViewModel.appendNewSectionModel();
        // Index of the section just appended, which is 0 on a fresh model and so matches the
        // section check in the delegate.
        int sectionIndex = mTableViewModel.numberOfSections() - 1;
        sectionModelDevice.setSectionHeaderTitle(getString(R.string.agps_map_source));

        UITableViewCellModel cellModelGoogleMap = new UITableViewCellModel();
        cellModelGoogleMap.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        cellModelGoogleMap.setTitleText(getString(R.string.all_google_map));
        cellModelGoogleMap.setSelectionStyle(0);
        sectionModelDevice.addCellModel(cellModelGoogleMap);

        UITableViewCellModel cellModelGaoDeMap = new UITableViewCellModel();
        cellModelGaoDeMap.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        cellModelGaoDeMap.setTitleText(getString(R.string.all_GaoDe_Map));
        cellModelGaoDeMap.setSelectionStyle(0);
        sectionModelDevice.addCellModel(cellModelGaoDeMap);

        // initialize selections
        switch (AGpsUserDefaults.getMapSource(getContext())) {
            // A stored 1 preselects row 0 and a stored 2 preselects row 1; any other stored value
            // leaves no row selected.
            case 1: {
                mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
            }
            break;
            case 2: {
                mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
            }
            break;
        }
    }

    private UITableViewDataSource onCreateTableViewDataSource() {
        if (mTableViewModel == null) {
            mTableViewModel = new UITableViewModel();
        }
        // The adapter is given the same model object that configureData fills afterward, so rows
        // added after this call still appear once the table reloads.
        return new TableViewDataSourceAdapter(mTableViewModel) {
            @Override
            public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                super.onBindTableViewCell(tableView, cell, indexPath);
            }

            @Override
            public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
                final UITableViewCell cell = new UITableViewCell(getContext(), viewType);
                cell.setSeparatorColor(getColor(R.color.color_line_back));
                cell.setSeparatorHeight(1);
                // Rows are at least 48dp tall, converted to pixels, which is shorter than the 60dp
                // rows on the records list.
                cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(mActivity.getApplicationContext(), 48));
                return cell;
            }
        };
    }
}
