/*
 * Base fragment for an editing screen built from the fragment_editing_week_and_ring layout: it
 * finds the table view, enlarges the title text, then runs the initTitleBar and initViewModels
 * hooks. Leaving through the left title sets isEditApplied, and finishing runs the callback hook
 * before the base finish logic.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import android.os.Bundle;
import android.view.View;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

public class WeekAndRingEditTableViewFragment extends BaseFragment {
    /**
     * Set only by the left title tap, just before the fragment pops out.
     */
    public boolean isEditApplied;
    public int requestCode;

    protected UITableView mTableView;

    protected UITableViewModel mTableViewModel;
    public String deviceVersionHigh;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The table is looked up in the layout returned by getLayoutId, so that layout must
        // contain fragment_edit_tableview.
        mTableView = (UITableView) findViewById(R.id.fragment_edit_tableview);
        titleBar.getMainTitleTextView().setTextSize(20);
        initTitleBar();
        initViewModels();

    }

    protected void initTitleBar() {

    }

    /**
     * Leaves the model empty; MTableViewDataSource reads every count, view type and cell model
     * from this field.
     */
    protected void initViewModels() {

        mTableViewModel = new UITableViewModel();
    }

    /**
     * Adapter over mTableViewModel that creates plain cells; nothing here attaches it to
     * mTableView.
     */
    public class MTableViewDataSource extends UITableViewDataSource {
        protected MTableViewDataSource() {
        }

        @Override
        public int numberOfSections(UITableView view) {
            return mTableViewModel.numberOfSections();
        }


        @Override
        public int numberOfRowsInSection(UITableView view, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }


        @Override
        public int viewTypeForCell(UITableView view, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }


        @Override
        public UITableViewCell onCreateTableViewCell(UITableView view, int viewType) {
            return new UITableViewCell<>(getContext(), viewType);
        }


        @Override
        public void onBindTableViewCell(UITableView view, UITableViewCell cell, NSIndexPath indexPath) {
            //noinspection unchecked
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

    }

    @Override
    protected void onLeftTitleClicked() {
        isEditApplied = true;
        popOut();
    }

    @Override
    protected void onRightTitleClicked() {

    }

    @Override
    protected void onFinish() {
        // callback runs first, so an override sees isEditApplied before the base finish logic.
        callback();
        super.onFinish();
    }

    protected void callback() {
    }


    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editing_week_and_ring;
    }
}
