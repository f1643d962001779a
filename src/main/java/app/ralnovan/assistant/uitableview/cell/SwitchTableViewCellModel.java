/*
 * Model for SwitchTableViewCell: checked holds the switch state, and the constructor selects that
 * cell's view type.
 */
package app.ralnovan.assistant.uitableview.cell;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class SwitchTableViewCellModel extends UITableViewCellModel {
    public boolean checked;

    public SwitchTableViewCellModel() {
        viewType = SwitchTableViewCell.VIEW_TYPE;
    }
}
