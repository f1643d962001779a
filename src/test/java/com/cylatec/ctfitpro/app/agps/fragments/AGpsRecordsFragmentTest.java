/*
 * Drives the Sport screen end to end under Robolectric with British English resources, through one
 * shared SportScreen. It records and saves a short run, then walks the history list, the result
 * screen, the unit setting, the swipe actions and the database. State carries from step to step:
 * the saved track, the open fragments and the table seen later all come from earlier steps, so
 * reordering steps breaks later asserts. The private swipe helper sends a synthetic horizontal
 * drag to the table, which leaves a row's actions showing.
 */
package com.cylatec.ctfitpro.app.agps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.agps.models.AGpsSqlHelper;
import com.cylatec.ctfitpro.app.agps.views.MapViewCompat;
import com.cylatec.ctfitpro.app.fragments.SportScreen;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class AGpsRecordsFragmentTest {

    /**
     * A workout saved today is listed in the history of today; its row opens the result (details,
     * in miles once imperial is chosen, and the track page with start and end markers); swiped, it
     * is renamed through the remark editor and deleted after the confirm sheet.
     */
    @Test
    public void historyListsOpensRenamesAndDeletes() {
        SportScreen sport = new SportScreen();
        // Running is type 0, as the row's running label confirms later. Two fixes 500 m apart at
        // 2.5 m/s give 0.50 km, 9.00 km/h (2.5 × 3.6) and a 6'40" pace (1000 m / 2.5 m/s = 400 s)
        // on the result screen.
        sport.record(0);
        sport.move(0, 2.5f, 4);
        sport.move(500, 2.5f, 4);
        sport.holdToStop();
        // Save is tapped on the dialog the stop leaves showing, then back returns to the Sport
        // tab; the idle lets posted work run before the next tap.
        SportScreen.tapInDialog(AppHost.latestDialog(), sport.main.getText(R.string.btn_save));
        sport.main.onBackPressed();
        AppHost.idle(500);

        sport.view(R.id.agps_btn_history).performClick();
        AppHost.idle(500);
        // The history opens on today's list, so the track saved moments ago is its first row.
        UITableView table = sport.top().getView().findViewById(R.id.fragment_AgpsRecords_tableView);
        UITableViewCell row = SportScreen.find(table, UITableViewCell.class);
        assertNotNull(SportScreen.findText(row, sport.main.getString(R.string.exercise_running)));
        row.performClick();
        AppHost.idle(500);
        View result = sport.top().getView();
        assertNotNull(SportScreen.findText(result, "0.50" + sport.main.getString(R.string.unit_km)));
        assertNotNull(SportScreen.findText(result, "9.00" + sport.main.getString(R.string.unit_km_h)));
        assertNotNull(SportScreen.findText(result, "6'40\""));
        // The result page's second child fragment is cast to the track page. Its map's private
        // annotation list should hold exactly the start and end markers.
        MapViewCompat map = ((AgpsResultTrackFragment) sport.top().getChildFragmentManager().getFragments().get(1)).getView()
                .<com.cylatec.ctfitpro.app.agps.views.AGpsMapView>findViewById(R.id.agps_result_track_mapView).getMapViewCompat();
        List<?> markers = ReflectionHelpers.getField(map, "mAnnotations");
        assertEquals(2, markers.size());
        // Two backs: one leaves the result, the next leaves the history, before the unit is
        // changed.
        sport.main.onBackPressed();
        sport.main.onBackPressed();
        AppHost.idle(500);

        // Switched to imperial on the More tab, the details show miles.
        MoreTabUser more = new MoreTabUser(sport.main);
        more.tapRow(sport.main.getText(R.string.setting_more_unit));
        more.tapRow(sport.main.getText(R.string.more_unit_type_Imperial));
        more.tap(sport.main.getText(R.string.btn_save));
        // Saving the unit leaves the More tab; tab 1 is Sport, whose history button is pressed
        // again to reopen the same track.
        sport.tab(1);
        sport.view(R.id.agps_btn_history).performClick();
        AppHost.idle(500);
        table = sport.top().getView().findViewById(R.id.fragment_AgpsRecords_tableView);
        SportScreen.find(table, UITableViewCell.class).performClick();
        AppHost.idle(500);
        // 0.5 km / 1.609 ≈ 0.31 mi and 9 km/h / 1.609 ≈ 5.59 mph, both shown with two decimals.
        assertNotNull(SportScreen.findText(sport.top().getView(), "0.31" + sport.main.getString(R.string.unit_mile)));
        assertNotNull(SportScreen.findText(sport.top().getView(), "5.59" + sport.main.getString(R.string.unit_mile_h)));
        sport.main.onBackPressed();
        AppHost.idle(500);

        // The row is looked up again in the table found before the unit change, after back has
        // closed the result.
        row = SportScreen.find(table, UITableViewCell.class);
        swipe(table, row);
        SportScreen.findText(table, sport.main.getString(R.string.all_btn_edit)).performClick();
        AppHost.idle(500);
        ((EditText) SportScreen.find(AppHost.latestDialog().getWindow().getDecorView(), EditText.class)).setText("Park run");
        SportScreen.tapInDialog(AppHost.latestDialog(), sport.main.getText(R.string.btn_save));
        AGpsSqlHelper helper = new AGpsSqlHelper(sport.main);
        // The database is read directly: the current time selects today's tracks, and the single
        // saved track comes first.
        AgpsTrack saved = helper.listAllAGpsTrack(System.currentTimeMillis()).get(0);
        assertEquals("Park run", saved.name);

        swipe(table, SportScreen.find(table, UITableViewCell.class));
        SportScreen.findText(table, sport.main.getString(R.string.btn_delete)).performClick();
        AppHost.idle(500);
        // Before the confirm sheet is answered the track is still stored. After Sure, the day's
        // list is null rather than empty.
        assertNotNull(helper.listAllAGpsTrack(System.currentTimeMillis()));
        SportScreen.tapInDialog(AppHost.latestDialog(), sport.main.getText(R.string.btn_sure));
        assertNull(helper.listAllAGpsTrack(System.currentTimeMillis()));
    }

    /** Drags the row a third of its width to the left, which leaves its actions showing. */
    private static void swipe(UITableView table, View row) {
        // Coordinates are taken relative to the table: the row's window y minus the table's, plus
        // half the row's height, is the row's centre inside the table. The drag starts 20 px from
        // the table's right edge.
        int[] tableAt = new int[2];
        int[] rowAt = new int[2];
        table.getLocationInWindow(tableAt);
        row.getLocationInWindow(rowAt);
        float y = rowAt[1] - tableAt[1] + row.getHeight() / 2f;
        float x = table.getWidth() - 20;
        long down = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a thirtieth of the width and 10 ms apart, carry the pointer a third of
        // the width to the left. The up event lands there 120 ms after the down.
        for (int i = 1; i <= 10; i++) {
            table.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * table.getWidth() / 30f, y, 0));
        }
        table.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - table.getWidth() / 3f, y, 0));
        AppHost.idle(500);
    }
}
