/*
 * Checks that a full leftward swipe across a row fires the first trailing action at once. The
 * table gets two rows and a data source that records each cell it creates, so a row's view can be
 * found after layout. A swipe delegate allows every row, returns a configuration holding actions 1
 * and 2, and logs each action it performs together with its section and row. The table is measured
 * and laid out by hand. Then one down, a run of moves and one up are sent to it at the height of
 * the second row.
 */
package app.ralnovan.assistant.uitableview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UITableViewTest {

    /**
     * Builds one event whose down time and event time are both now, with metaState 0, dispatches
     * it to the view and returns it to the event pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void fullSwipePerformsTheFirstTrailingAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UITableViewModel model = new UITableViewModel();
        UITableViewSectionModel section = model.appendNewSectionModel();
        for (String title : new String[]{"Run", "Walk"}) {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.setTitleText(title);
            section.addCellModel(cellModel);
        }
        // Cells in the order the data source creates them; the test takes index 1 to be the second
        // row.
        final List<UITableViewCell> created = new ArrayList<>();
        final List<String> performed = new ArrayList<>();
        UITableView table = new UITableView(activity);
        table.setTableViewDataSource(new TableViewDataSourceAdapter(model) {
            @Override
            public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
                UITableViewCell cell = super.onCreateTableViewCell(tableView, viewType);
                created.add(cell);
                return cell;
            }
        });
        // As AgpsRecordsPresenter configures it: delete first, performed by a full swipe.
        final SwipeActionsConfiguration actions = new SwipeActionsConfiguration();
        // With this flag set, the first action added, id 1, is the one a full swipe performs.
        actions.setPerformFirstActionWithFullSwipe(true);
        actions.addSwipeAction(new SwipeAction(1));
        actions.addSwipeAction(new SwipeAction(2));
        table.setSwipeActionEnabled(true);
        table.setSwipeDelegate(new UITableViewDelegate.SwipeDelegate() {
            @Override
            public boolean canSwipeForCell(UITableView tableView, NSIndexPath indexPath) {
                return true;
            }

            @Override
            public SwipeActionsConfiguration trailingSwipeActions(UITableView tableView, NSIndexPath indexPath) {
                return actions;
            }

            @Override
            public void didSelectSwipeAction(UITableView tableView, SwipeAction action, NSIndexPath indexPath) {
                performed.add(action.getActionId() + " at " + indexPath.section + "," + indexPath.row);
            }
        });
        // Width is exactly 480 and height at most 800, so the table can take only the height its
        // content needs.
        table.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        table.layout(0, 0, 480, table.getMeasuredHeight());
        // The created cell's parent is treated as the row view and that row's parent as its
        // container, so both tops are added up below.
        View secondRow = (View) created.get(1).getParent();
        // y is the row's vertical centre in table coordinates; with a container top of 0, a row
        // top of 60 and a height of 60, y is 90.
        float y = ((View) secondRow.getParent()).getTop() + secondRow.getTop() + secondRow.getHeight() / 2f;

        // The touch starts near the right edge at x 460.
        touch(table, MotionEvent.ACTION_DOWN, 460, y);
        // Eight moves at x 440, 380, 320, 260, 200, 140, 80 and 20 carry the finger 440 px left in
        // total, most of the 480 px width.
        for (float x = 440; x >= 20; x -= 60) {
            touch(table, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(table, MotionEvent.ACTION_UP, 20, y);

        // Only action 1 runs, at section 0, row 1; action 2 never fires.
        assertEquals("[1 at 0,1]", performed.toString());
    }
}
