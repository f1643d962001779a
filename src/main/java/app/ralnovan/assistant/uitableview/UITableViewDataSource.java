package app.ralnovan.assistant.uitableview;

/**
 * Supplies a table's sections, rows and cells. The table asks lazily (when it is first measured)
 * and again on every reload. Header and footer heights are px, or {@link UITableView#HEIGHT_AUTOMATIC}.
 */
public abstract class UITableViewDataSource {

    public int numberOfSections(UITableView tableView) {
        return 1;
    }

    public abstract int numberOfRowsInSection(UITableView tableView, int section);

    public abstract int viewTypeForCell(UITableView tableView, NSIndexPath indexPath);

    /**
     * Called once per new cell; cells are reused for rows of the same view type.
     */
    public abstract UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType);

    public abstract void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath);

    public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
        return null;
    }

    public CharSequence titleForFooterInSection(UITableView tableView, int section) {
        return null;
    }

    public int heightForHeaderInSection(UITableView tableView, int section) {
        return UITableView.HEIGHT_AUTOMATIC;
    }

    public int heightForFooterInSection(UITableView tableView, int section) {
        return UITableView.HEIGHT_AUTOMATIC;
    }
}
