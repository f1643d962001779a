/*
 * Hosts SportHeartRemindFragment alone in a bare FragmentActivity, wrapped in a
 * NavigationFragment, after writing a high limit of 150 into the stored settings. It taps the
 * high-limit row, reads and turns the NumberPicker in the dialog that opens, taps OK and checks
 * the new text in the row.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.find;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.rows;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.shows;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.setting.more.SettingsMoreCellModel;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.uitableview.UITableView;

/**
 * Tapping the high-limit row opens its picker at the stored limit; confirming another value shows
 * it in the row.
 */
@RunWith(RobolectricTestRunner.class)
public class SportHeartRemindFragmentTest {

    @Test
    public void confirmedPickerValueReachesTheHighRow() {
        // The application has written the default settings row; this sets its high limit.
        ReceiveSettingData stored = new ReceiveSettingData();
        stored.sportHeartHigh = 150;
        // updateAll changes the rows already in the database instead of saving a new one.
        stored.updateAll();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment inflates its views, so themed attributes resolve.
        activity.setTheme(R.style.AppTheme);
        FrameLayout root = new FrameLayout(activity);
        // The container needs an id because the fragment transaction adds the navigation fragment
        // by container id.
        root.setId(View.generateViewId());
        activity.setContentView(root);
        SportHeartRemindFragment fragment = new SportHeartRemindFragment();
        // The cell model is set before the fragment is added, so it is present when the fragment
        // builds its views.
        fragment.moreCellModel = new SettingsMoreCellModel();
        NavigationFragment navigation = NavigationFragment.wrapWithRootFragment(fragment);
        // commitNow attaches the fragments synchronously; idling the main looper afterwards runs
        // any work they posted.
        activity.getSupportFragmentManager().beginTransaction()
                .add(root.getId(), navigation, navigation.getBackStackName()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        UITableView table = fragment.findViewById(R.id.fragment_edit_tableview);
        // Rows: the switch, then the high and the low limit.
        rows(table).get(1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View content = picker.getWindow().getDecorView();
        NumberPicker wheel = find(content, NumberPicker.class).get(0);
        // The list runs 100..200 in steps of 5.
        assertEquals(10, wheel.getValue());
        // Index 4 is 100 + 4 × 5 = 120, the value the row must show afterwards.
        wheel.setValue(4);
        // The OK button is found by its text, so every TextView in the dialog is checked against
        // the platform's OK string.
        for (TextView button : find(content, TextView.class)) {
            if (button.getText().toString().equals(activity.getString(android.R.string.ok))) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(rows(table).get(1), "120" + activity.getString(R.string.unit_bpm)));
    }
}
