/*
 * Shows the support center: one section of four titled rows, each tagged with a cell id, built
 * entirely in code rather than from a layout resource. A TableViewDataSourceAdapter over the
 * shared model creates and styles cells. The delegate reads the tapped row's id and pushes the
 * matching help fragment onto the navigation stack.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.cylatec.ctfitpro.R;
import app.ralnovan.assistant.uitableview.DimensionUtils;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.supper.EasyBrokenFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.supper.FAQFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.supper.UnableConnectFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.supper.UnableMessageFragment;

public class SupperCenterFragment extends BaseFragment {
    /**
     * The delegate's switch matches these ids, not row positions, so reordering rows in
     * initTableViewModel keeps each row opening the right page.
     */
    private static final int CELL_ID_UNABLE_CONNECT = 0;
    private static final int CELL_ID_EASY_BROKEN = 1;
    private static final int CELL_ID_UNABLE_PUSH_MESSAGE = 2;
    private static final int CELL_ID_FAQ = 3;

    private UITableView mTableView;
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * Lets the adapter create each cell, then adds a 1px-high separator, a 60dp minimum content
     * height and a 16dp indentation width. dp2px converts using the application context of
     * mActivity.
     */
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {

        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell = super.onCreateTableViewCell(tableView, viewType);
            cell.setSeparatorColor(getColor(R.color.color_line_back));
            cell.setSeparatorHeight(1.0f);
            cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(mActivity.getApplicationContext(), 60));
            cell.setIndentationWidth(DimensionUtils.dp2px(mActivity.getApplicationContext(), 16));
            return cell;
        }
    };

    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Dispatch goes by the id stored on the cell model. An id with no matching case falls
            // through the switch and nothing happens.
            int id = mTableViewModel.cellModelAtIndexPath(indexPath).getCellId();
            switch (id) {
                case CELL_ID_UNABLE_CONNECT:
                    requireNavigationFragment().pushFragment(new UnableConnectFragment(), true);
                    break;
                case CELL_ID_EASY_BROKEN:
                    requireNavigationFragment().pushFragment(new EasyBrokenFragment(), true);
                    break;
                case CELL_ID_UNABLE_PUSH_MESSAGE:
                    requireNavigationFragment().pushFragment(new UnableMessageFragment(), true);
                    break;
                case CELL_ID_FAQ:
                    requireNavigationFragment().pushFragment(new FAQFragment(), true);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // No layout resource is given; the table view returned by onCreateViewInProgram serves as
        // the content.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup parentView, Bundle savedInstanceState) {
        this.mTableView = new UITableView(getContext());
        return this.mTableView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Fills the model before the adapter is attached, so the table sees all four rows from its
        // first query.
        this.initTableViewModel();
        this.mTableView.setTableViewDataSource(this.mDataSourceAdapter);
        this.mTableView.setTableViewDelegate(this.mTableViewDelegate);
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.supper_center);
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

    private void initTableViewModel() {
        UITableViewSectionModel sectionModel;
        UITableViewCellModel cellModel;

        // A single section in display order: connection trouble, breakage, missing message push,
        // then FAQ. Each row gets the id that the click handler switches on.
        sectionModel = mTableViewModel.appendNewSectionModel();
        {
            cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_UNABLE_CONNECT);
            cellModel.setTitleText(getString(R.string.supper_center_unable_connect));
            sectionModel.addCellModel(cellModel);

            cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_EASY_BROKEN);
            cellModel.setTitleText(getString(R.string.supper_center_easy_broken));
            sectionModel.addCellModel(cellModel);

            cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_UNABLE_PUSH_MESSAGE);
            cellModel.setTitleText(getString(R.string.supper_center_unable_push_message));
            sectionModel.addCellModel(cellModel);

            cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_FAQ);
            cellModel.setTitleText(getString(R.string.setting_faq));
            sectionModel.addCellModel(cellModel);
        }
    }

}
