package app.ralnovan.assistant.uitableview;

/**
 * A row's position in a table; two paths are equal when section and row are.
 */
public class NSIndexPath {
    public int section;
    public int row;

    public NSIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NSIndexPath && ((NSIndexPath) o).section == section && ((NSIndexPath) o).row == row;
    }

    @Override
    public int hashCode() {
        return section * 31 + row;
    }
}
