/*
 * Ordered list of section models that answers a table's counting and lookup questions by section
 * and row index. Sections are only added, through appendNewSectionModel, and their rows are filled
 * through the returned UITableViewSectionModel. This class reads those rows directly for counts,
 * lookups, removal by index path and the reverse search from a cell model to its position.
 */
package app.ralnovan.assistant.uitableview.models;

import java.util.ArrayList;

import app.ralnovan.assistant.uitableview.NSIndexPath;

/**
 * Sections of cell models backing a table. Out-of-range lookups give null or 0 rather than throw.
 */
public class UITableViewModel {
    private final ArrayList<UITableViewSectionModel> mSections = new ArrayList<>();

    public UITableViewSectionModel appendNewSectionModel() {
        UITableViewSectionModel section = new UITableViewSectionModel();
        mSections.add(section);
        return section;
    }

    public UITableViewSectionModel getSectionModel(int section) {
        return section >= 0 && section < mSections.size() ? mSections.get(section) : null;
    }

    public int numberOfSections() {
        return mSections.size();
    }

    public int numberOfRowsInSection(int section) {
        UITableViewSectionModel model = getSectionModel(section);
        return model != null ? model.cells.size() : 0;
    }

    public int viewTypeAtIndexPath(NSIndexPath indexPath) {
        UITableViewCellModel model = cellModelAtIndexPath(indexPath);
        // Gives 0, the cell model's default view type, for a missing row or section.
        return model != null ? model.viewType : 0;
    }

    public UITableViewCellModel cellModelAtIndexPath(NSIndexPath indexPath) {
        UITableViewSectionModel section = indexPath != null ? getSectionModel(indexPath.section) : null;
        return section != null ? section.getCellModel(indexPath.row) : null;
    }

    public CharSequence titleForHeaderInSection(int section) {
        UITableViewSectionModel model = getSectionModel(section);
        return model != null ? model.headerTitle : null;
    }

    public CharSequence titleForFooterInSection(int section) {
        UITableViewSectionModel model = getSectionModel(section);
        return model != null ? model.footerTitle : null;
    }

    public void removeCellModel(NSIndexPath indexPath) {
        UITableViewSectionModel section = getSectionModel(indexPath.section);
        // indexPath itself must not be null here, unlike in cellModelAtIndexPath; rows outside
        // 0..size-1 are ignored.
        if (section != null && indexPath.row >= 0 && indexPath.row < section.cells.size()) {
            section.cells.remove(indexPath.row);
        }
    }

    public NSIndexPath indexPathForCellModel(UITableViewCellModel model) {
        for (int s = 0; s < mSections.size(); s++) {
            // indexOf compares with equals, which UITableViewCellModel does not override, so this
            // finds the same instance; sections are scanned in order and the first hit wins, e.g.
            // a model at row 2 of section 1 gives (1, 2).
            int row = mSections.get(s).cells.indexOf(model);
            if (row >= 0) {
                return new NSIndexPath(s, row);
            }
        }
        return null;
    }
}
