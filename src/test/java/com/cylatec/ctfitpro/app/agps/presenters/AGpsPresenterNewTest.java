/*
 * Drives the GPS presenter against a dynamic proxy view that records, in order, the names of its
 * show calls, while AppHost.idle advances simulated time. Two workouts on the same presenter fall
 * on either side of the five-minute limit.
 */
package com.cylatec.ctfitpro.app.agps.presenters;

import static org.junit.Assert.assertEquals;

import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.agps.contracts.AGpsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

// the recorder is instrumented so that its clock (System.currentTimeMillis) follows the simulated time
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cylatec.ctfitpro.app.agps.models")
public class AGpsPresenterNewTest {

    /** In the foreground a workout under five minutes asks before saving; one of five minutes is saved. */
    @Test
    public void workoutsUnderFiveMinutesAskBeforeSaving() {
        AppHost host = new AppHost("C0:11:22:33:44:77", "Z37_4477", true);
        List<String> shown = new ArrayList<>();
        // Each view method returns null. Only methods whose names start with show are recorded, so
        // each assertion compares an ordered list of call names.
        AGpsContract.AGpsView view = (AGpsContract.AGpsView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AGpsContract.AGpsView.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("show")) shown.add(method.getName());
                    return null;
                });
        // The static foreground flag is set by hand here, since the asking behaviour depends on
        // it.
        MyApplication.isForeground = true;
        AGpsPresenterNew presenter = new AGpsPresenterNew(host.app, view);

        presenter.startTracking(2, false);
        AppHost.idle(2000);
        AppHost.idle(299_999);
        presenter.stopTracking();
        assertEquals("[showBottomMessage, showAlertToSaveTracking]", shown.toString());

        // clear() resets the presenter before the second workout, and the recorded names are
        // emptied so the next assert sees only that run.
        presenter.clear();
        shown.clear();
        presenter.startTracking(2, false);
        AppHost.idle(300_000);
        presenter.stopTracking();
        assertEquals("[showTrackingResult]", shown.toString());
    }
}
