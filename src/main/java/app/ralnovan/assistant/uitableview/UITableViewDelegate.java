package app.ralnovan.assistant.uitableview;

import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

/**
 * Receives a table's taps. cell is the instance the data source created for the row.
 */
public abstract class UITableViewDelegate {

    public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
    }

    /**
     * @return true when the long click was consumed.
     */
    public boolean onTableViewCellLongClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
        return false;
    }

    /**
     * In selection mode 1, after the user tapped a row that becomes the single selected one.
     */
    public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
    }

    /**
     * Row swiping (UITableView.setSwipeActionEnabled). Without trailing actions a single delete
     * button is shown.
     */
    public static abstract class SwipeDelegate {

        public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
            return false;
        }

        public CharSequence titleForDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
            return null;
        }

        public void didSelectDeleteSwipeAction(UITableView tableView, NSIndexPath indexPath) {
        }

        public SwipeActionsConfiguration trailingSwipeActions(UITableView tableView, NSIndexPath indexPath) {
            return null;
        }

        public void didSelectSwipeAction(UITableView tableView, SwipeAction action, NSIndexPath indexPath) {
        }
    }
}
