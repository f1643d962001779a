/*
 * Checks that a result set by a pushed editor still reaches the list screen that presented it when
 * the editor is removed by popping the parent fragment manager's back stack directly. setUp hosts
 * a ListScreen as the root of a NavigationFragment inside a plain FragmentActivity. It then drains
 * the main looper and clears the events logged during startup, so each test sees only what its own
 * steps cause. Both screens write appearances and results as strings into one list, so the order
 * of callbacks is part of every assertion.
 */
package app.ralnovan.assistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationFragmentTest {

    /** A list screen that opens editors for a result, like BHAlarmsFragment. */
    public static class ListScreen extends ASFragment {
        /**
         * One shared log, compared as a whole through toString, so both the entries and their
         * order must match.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
            // An empty container is enough, since only callbacks are checked and no content is
            // looked at.
            return new FrameLayout(container.getContext());
        }

        @Override
        protected void onViewAppeared() {
            events.add("appeared");
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            // A null bundle is logged as "null", so a result without data still shows up; request
            // 4 with RESULT_OK (-1) and label "wake up" logs "result 4 -1 wake up".
            events.add("result " + requestCode + " " + resultCode + " " + (data == null ? null : data.getString("label")));
        }
    }

    /** An editor that sets its result in onFinish before super, like BHClockEditingFragment. */
    public static class EditorScreen extends ListScreen {
        @Override
        protected void onFinish() {
            Bundle bundle = new Bundle();
            bundle.putString("label", "wake up");
            // Stored before super.onFinish runs, so the result is already in place when the base
            // class finishes the screen.
            setResult(Activity.RESULT_OK, bundle);
            super.onFinish();
        }
    }

    private NavigationFragment navigation;
    private ListScreen list;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the commitNow below can
        // attach the fragment at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The container gets a generated id because a fragment transaction adds into a view by id.
        root.setId(View.generateViewId());
        activity.setContentView(root);
        list = new ListScreen();
        navigation = NavigationFragment.wrapWithRootFragment(list);
        // commitNow attaches the navigation synchronously, tagged with its back-stack name.
        activity.getSupportFragmentManager().beginTransaction()
                .add(root.getId(), navigation, navigation.getBackStackName()).commitNow();
        idle();
        // Drops the "appeared" entry from startup, leaving only events caused by the test.
        list.events.clear();
    }

    private static void idle() {
        // Runs every task now queued on the main looper, so posted transactions and callbacks
        // finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popBackStackOnTheChildManagerAlsoDeliversTheResult() {
        EditorScreen editor = new EditorScreen();
        // Request code 4 is what the delivered result must echo back.
        list.presentFragmentForResult(4, editor);
        idle();

        // AGpsResultFragment leaves this way (fragmentManager.popBackStack()).
        editor.getParentFragmentManager().popBackStack();
        // Lets the pop and the callbacks it posts complete before the log is read.
        idle();

        // The result must arrive before the list reappears; -1 is the value of Activity.RESULT_OK.
        assertEquals("[result 4 -1 wake up, appeared]", list.events.toString());
    }
}
