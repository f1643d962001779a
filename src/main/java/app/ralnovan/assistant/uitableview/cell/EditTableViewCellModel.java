package app.ralnovan.assistant.uitableview.cell;

import android.text.InputFilter;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * The detail text is the edited text; the cell writes every change back into it.
 */
public class EditTableViewCellModel extends UITableViewCellModel {
    public String editHint;
    public InputFilter[] inputFilters;

    public EditTableViewCellModel() {
        viewType = EditTableViewCell.VIEW_TYPE;
    }
}
