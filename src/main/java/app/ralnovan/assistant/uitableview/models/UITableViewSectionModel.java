/*
 * Holds one section's header and footer titles and its ordered cell models; the constructor is
 * package-private, so sections come from UITableViewModel.appendNewSectionModel, which reads these
 * fields directly.
 */
package app.ralnovan.assistant.uitableview.models;

import java.util.ArrayList;

public class UITableViewSectionModel {
    CharSequence headerTitle;
    CharSequence footerTitle;
    final ArrayList<UITableViewCellModel> cells = new ArrayList<>();

    UITableViewSectionModel() {
    }

    public void setSectionHeaderTitle(CharSequence title) {
        headerTitle = title;
    }

    public void setSectionFooterTitle(CharSequence title) {
        footerTitle = title;
    }

    public void addCellModel(UITableViewCellModel model) {
        cells.add(model);
    }

    public void addCellModel(int index, UITableViewCellModel model) {
        // index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
        cells.add(index, model);
    }

    public void removeCellModel(UITableViewCellModel model) {
        cells.remove(model);
    }

    public UITableViewCellModel getCellModel(int row) {
        return row >= 0 && row < cells.size() ? cells.get(row) : null;
    }

    /**
     * Removes only the cells; the titles stay.
     */
    public void clear() {
        cells.clear();
    }
}
