package app.ralnovan.assistant.uitableview.models;

/**
 * What a cell shows. viewType picks the cell (a built-in UITableViewCell.VIEW_TYPE_*, a layout id or
 * an id resource; the default 0 is the plain title cell). accessoryType 3 shows a disclosure arrow;
 * selectionStyle 0 turns off the pressed highlight.
 */
public class UITableViewCellModel {
    public int viewType;
    public int accessoryType;
    public int selectionStyle = 1;
    public int tag;
    public CharSequence titleText;
    public CharSequence detailText;
    /** -1 until set: screens give id 0 to one cell and test others against it. */
    private int cellId = -1;

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public void setDetailText(CharSequence detailText) {
        this.detailText = detailText;
    }

    public CharSequence getDetailText() {
        return detailText;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public int getCellId() {
        return cellId;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSelectionStyle(int selectionStyle) {
        this.selectionStyle = selectionStyle;
    }
}
