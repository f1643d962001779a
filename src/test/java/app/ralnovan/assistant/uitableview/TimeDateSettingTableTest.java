/*
 * Drives the time format screen through its own views and reads back what it writes to the LitePal
 * store. The test first stores timeFormat 1 and dateFormat 1, then hosts the screen in a
 * NavigationFragment. It measures and lays the view out at a fixed size, taps the row labelled
 * with the twenty-four-hour string, and taps the save text in the navigation bar. The stored row
 * must then hold timeFormat 0 from the tap, while dateFormat stays at its preset 1.
 */
package app.ralnovan.assistant.uitableview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.mores.views.TimeDateSettingFragment;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ralnovan.assistant.fragment.NavigationFragment;

/**
 * The time format screen sets its table sources before its models exist, presets the stored
 * choices, and saves only what the user tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeDateSettingTableTest {

    /**
     * Searches depth first and returns the first view of the given type whose text equals the
     * given text. A null text matches any view of that type. The cast to TextView is only reached
     * when text is given, so a non-null text needs a TextView type.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedTimeFormatIsSavedAndPresetDateFormatKept() {
        ReceiveSettingData stored = new ReceiveSettingData();
        stored.timeFormat = 1;
        stored.dateFormat = 1;
        // Keeps one settings row: it inserts one if the store is empty, and otherwise overwrites
        // every existing row, so findFirst later reads these values.
        if (LitePal.findFirst(ReceiveSettingData.class) == null) {
            stored.save();
        } else {
            stored.updateAll();
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root);
        TimeDateSettingFragment screen = new TimeDateSettingFragment();
        // Filled in before the transaction, so they are already set when the screen builds its
        // view.
        screen.requestCode = 5;
        screen.moreCellModel = new SettingsMoreCellModel();
        screen.moreCellModel.setTitleText("Time format");
        NavigationFragment navigation = NavigationFragment.wrapWithRootFragment(screen);
        activity.getSupportFragmentManager().beginTransaction()
                .add(root.getId(), navigation, navigation.getBackStackName()).commitNow();
        // Runs the work the screen posted while starting, before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();

        View content = screen.getView();
        // A fixed 480 by 1600 size gives the table room to lay out its rows before the search;
        // otherwise the label might not be found.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 1600);
        // The first UITableView found in depth-first order is taken to be the time table.
        UITableView timeTable = (UITableView) find(content, UITableView.class, null);
        String twentyFour = activity.getString(R.string.twenty_four_hours_make);
        View row = find(timeTable, TextView.class, twentyFour);
        // Climbs from the matching label up to the cell that holds it, because the click goes to
        // the cell and not to the text.
        while (!(row instanceof UITableViewCell)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Save is looked up by its text, but only within the navigation bar.
        find(screen.getNavigationBar(), TextView.class, activity.getString(R.string.btn_save)).performClick();

        ReceiveSettingData saved = LitePal.findFirst(ReceiveSettingData.class);
        assertEquals(0, saved.timeFormat);
        // dateFormat still reading 1 shows that the preset choice was kept even though it was
        // never tapped.
        assertEquals(1, saved.dateFormat);
    }
}
