package app.ralnovan.assistant.uitableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
    private UITableViewModel model;
    private final List<UITableViewCell> created = new ArrayList<>();
    private final List<String> delegateCalls = new ArrayList<>();
    private UITableViewCell clickedCell;

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    /** Like TimeDateSettingFragment: source and delegate set while the model is still null. */
    private UITableView newTable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UITableView table = new UITableView(activity);
        table.setSelectionMode(1);
        table.setTableViewDataSource(new UITableViewDataSource() {
            @Override
            public int numberOfSections(UITableView tableView) {
                return model.numberOfSections();
            }

            @Override
            public int numberOfRowsInSection(UITableView tableView, int section) {
                return model.numberOfRowsInSection(section);
            }

            @Override
            public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
                return model.viewTypeAtIndexPath(indexPath);
            }

            @Override
            public UITableViewCell onCreateTableViewCell(UITableView tableView, int viewType) {
                UITableViewCell cell = new UITableViewCell<>(tableView.getContext(), viewType);
                created.add(cell);
                return cell;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                cell.setModel(model.cellModelAtIndexPath(indexPath));
            }
        });
        table.setTableViewDelegate(new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                clickedCell = cell;
                delegateCalls.add("clicked " + indexPath.section + "," + indexPath.row);
            }

            @Override
            public void onTableViewCellSelected(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                delegateCalls.add("selected " + indexPath.section + "," + indexPath.row);
            }
        });
        model = new UITableViewModel();
        UITableViewSectionModel section = model.appendNewSectionModel();
        section.setSectionHeaderTitle("Format");
        for (String title : new String[]{"12h", "24h"}) {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
            cellModel.setTitleText(title);
            section.addCellModel(cellModel);
        }
        table.presetSelectedCell(new NSIndexPath(0, 1));
        return table;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void fullSwipePerformsTheFirstTrailingAction() {
        UITableView table = newTable();
        // As AgpsRecordsPresenter configures it: delete first, performed by a full swipe.
        final SwipeActionsConfiguration actions = new SwipeActionsConfiguration();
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
                delegateCalls.add("swipe " + action.getActionId() + " at " + indexPath.section + "," + indexPath.row);
            }
        });
        layout(table);
        View secondRow = (View) created.get(1).getParent();
        float y = ((View) secondRow.getParent()).getTop() + secondRow.getTop() + secondRow.getHeight() / 2f;

        touch(table, MotionEvent.ACTION_DOWN, 460, y);
        for (float x = 440; x >= 20; x -= 60) {
            touch(table, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(table, MotionEvent.ACTION_UP, 20, y);

        assertEquals("[swipe 1 at 0,1]", delegateCalls.toString());
    }
}
