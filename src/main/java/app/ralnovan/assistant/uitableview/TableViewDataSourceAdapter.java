/*
 * Adapts a UITableViewModel to the table's data-source callbacks. Section and row counts, view
 * types and header and footer titles pass straight through from the model. Each new cell is a
 * plain UITableViewCell of the requested view type, and binding hands each cell the model's cell
 * model for its path.
 */
package app.ralnovan.assistant.uitableview;

import app.ralnovan.assistant.uitableview.models.UITableViewModel;

/**
 * A data source that reads everything from a UITableViewModel and binds each cell to its model.
 */
public class TableViewDataSourceAdapter extends UITableViewDataSource {
    private final UITableViewModel mModel;

    public TableViewDataSourceAdapter(UITableViewModel model) {
        mModel = model;
    }

    @Override
    public int numberOfSections(UITableView tableView) {
        return mModel.numberOfSections();
    }

    @Override
    public int numberOfRowsInSection(UITableView tableView, int section) {
        return mModel.numberOfRowsInSection(section);
    }

    @Override
    public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
        return mModel.viewTypeAtIndexPath(indexPath);
    }

    @Override
    public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
        // Always the generic cell class, so view types 0 to 3 get built-in layouts and any other
        // type gets the default custom layout.
        return new UITableViewCell<>(tableView.getContext(), viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
        // This is a raw-type call, hence the unchecked suppression; the cell's type parameter is
        // not checked against the cell model returned here.
        cell.setModel(mModel.cellModelAtIndexPath(indexPath));
    }

    @Override
    public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
        return mModel.titleForHeaderInSection(section);
    }

    @Override
    public CharSequence titleForFooterInSection(UITableView tableView, int section) {
        return mModel.titleForFooterInSection(section);
    }
}
