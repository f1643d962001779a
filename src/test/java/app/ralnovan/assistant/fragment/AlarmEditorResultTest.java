/*
 * Drives the real alarm and ring editors inside a NavigationFragment on a Robolectric activity,
 * with AlarmList as the presenter. The test presses rows and title buttons directly and idles the
 * main looper after each step so that transactions and posted work complete. Table rows are found
 * by measuring and laying out the UITableView, then collecting its cells in child order.
 */
package app.ralnovan.assistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.BHClockEditingFragment;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.RingEditFragment;
import com.cylatec.ctfitpro.app.fragments.mores.alarms.cell.PickerTableViewCell;
import com.zaltator.protocol.manager.BHRingSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;

/**
 * An alarm editor presented for a result opens the ring editor for a result in turn; each hands its
 * edits back to the fragment that presented it when it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorResultTest {

    private static void idle() {
        // Runs all tasks queued on the paused main looper, including fragment transactions and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<UITableViewCell> cellsOf(UITableView table) {
        // Layout at 480 wide and up to 1600 high makes the table build its row views; collect then
        // lists them in child order, which the test uses as row indexes.
        table.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        table.layout(0, 0, 480, table.getMeasuredHeight());
        List<UITableViewCell> cells = new ArrayList<>();
        collect(table, cells);
        return cells;
    }

    private static void collect(View view, List<UITableViewCell> cells) {
        // Stops at a cell without descending, so views inside a cell are never collected as rows.
        if (view instanceof UITableViewCell) {
            cells.add((UITableViewCell) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private static boolean showsText(View view, CharSequence text) {
        // Compares the full text of each TextView in the subtree, depth first, and returns true on
        // the first exact match.
        if (view instanceof TextView) {
            return text.toString().equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stands in for BHAlarmsFragment: presents the alarm editor and keeps what it returns. */
    public static class AlarmList extends ASFragment {
        int requestCode;
        int resultCode;
        Bundle data;

        @Override
        protected int getLayoutId() {
            // There is no layout resource; the view is built in code below.
            return 0;
        }

        @Override
        protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(container.getContext());
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            // Only the latest result is kept; the test reads it after the editors close.
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Test
    public void ringAndLabelEditsReturnThroughBothEditors() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before any fragment inflates its layout, because layouts take their
        // attributes from the activity theme.
        activity.setTheme(R.style.AppTheme);
        FrameLayout root = new FrameLayout(activity);
        // A generated id gives the transaction a container to add into.
        root.setId(View.generateViewId());
        activity.setContentView(root);
        AlarmList list = new AlarmList();
        NavigationFragment navigation = NavigationFragment.wrapWithRootFragment(list);
        // commitNow adds the navigation fragment synchronously, so list is attached before it
        // presents.
        activity.getSupportFragmentManager().beginTransaction()
                .add(root.getId(), navigation, navigation.getBackStackName()).commitNow();
        idle();
        BHClockEditingFragment clock = new BHClockEditingFragment();
        // Request code 7 comes back unchanged in onFragmentResult.
        list.presentFragmentForResult(7, clock);
        idle();

        UITableView clockTable = clock.findViewById(R.id.fragment_alarms_detail_tableView);
        // Row 0 of the alarm editor opens the ring editor, which becomes the navigation's top
        // fragment.
        cellsOf(clockTable).get(0).performClick();
        idle();
        RingEditFragment ring = (RingEditFragment) navigation.getTopFragment();
        UITableView ringTable = ring.findViewById(R.id.fragment_edit_tableview);
        ((PickerTableViewCell) cellsOf(ringTable).get(0)).didSelectedRowInComponent(3, 0);
        // The title bar's left button (type 2) applies the ring edit and leaves.
        ring.didClickedTitle(null, 2);
        idle();

        assertTrue(navigation.getTopFragment() == clock);
        // After the ring editor leaves, the clock's ringSet carries vibrate type 3, the row picked
        // in component 0, and row 0 shows that type's name.
        assertEquals(3, BHRingSet.getRingVibrateType(clock.ringSet));
        assertTrue(showsText(cellsOf(clockTable).get(0),
                RingEditFragment.getRingVibrationTypeName(activity, clock.ringSet)));

        // Tapping the label row focuses its field (the delegate casts the cell it gets).
        UITableViewCell labelRow = cellsOf(clockTable).get(2);
        labelRow.performClick();
        ((EditTableViewCell) labelRow).getEditText().setText("Gym");
        // The right title (type 4) saves the alarm.
        clock.didClickedTitle(null, 4);
        idle();

        // Saving pops the alarm editor and delivers request 7, RESULT_OK, and the label and ring
        // set under their keys to the list.
        assertTrue(navigation.getTopFragment() == list);
        assertEquals(7, list.requestCode);
        assertEquals(Activity.RESULT_OK, list.resultCode);
        assertEquals("Gym", list.data.getString(BHClockEditingFragment.KeyAlarmContent));
        assertEquals(clock.ringSet, list.data.getByte(BHClockEditingFragment.KeyRingSet));
    }
}
