/*
 * Test screen that writes a dial base-map file to the device and shows its upload progress. The
 * file path comes from the arguments bundle, and the write mode comes from the public requestCode,
 * which must be set before the first onResume. That first onResume starts readDeviceInitializeMap
 * once. WriteBaseMapCallback moves each device event onto the UI thread. Every progress event
 * refreshes the bar and re-arms a 5-second watchdog that returns to the navigation root, warning
 * of failure unless progress reached 100.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.interfaces.IDialCallbacks;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.views.supper.TestFragment;
import com.cylatec.ctfitpro.app.widgets.BarPercentView;

public class TestBaseMapFragment extends BaseFragment {
    private static final String TAG = "TestBaseMapFragment";
    public static final String EXTRA_UPLOADING_FILE = "newFMFilePath";
    private final WriteBaseMapCallback mWritingCallback = new WriteBaseMapCallback();
    /**
     * Compared against TestFragment cell ids in onResume to pick the write mode.
     */
    public int requestCode ;
    private BarPercentView progressBar;
    private TextView textViewState;
    private ImageView dialImg;
    /**
     * Last reported progress, read by the watchdog and by onUpdateFile to tell success from
     * failure.
     */
    private float percentage;
    /**
     * Never set back to true, so a fragment instance starts at most one upload even when resumed
     * again.
     */
    private boolean isDone = true;
    private long mLastIncomingMessageTime;
    private Handler TimerHandler = new Handler();
    private Runnable myTimerRun = new Runnable() {
        public void run() {
            long now = System.currentTimeMillis();
            // Each progress event posts another run, and only the one arriving 5 s after the
            // latest event acts. For example, events at 0 and 2000 ms fire runs at 5000 (diff
            // 3000, no effect) and 7000 (diff 5000, acts).
            long diff = now - mLastIncomingMessageTime;
            if (diff >= 5000) {
                // Drops the other pending posts so the timeout handling happens once.
                TimerHandler.removeCallbacks(myTimerRun);
                BHDataManager.getInstance().count = 0;
                BHDataManager.getInstance().position = 0;
                if (isAttachedToNavigationFragment()) {
                    requireNavigationFragment().popToRoot(true);
                }
                if (percentage != 100){
                    ToastUtils.toast(mActivity, R.string.dial_plate_upload_fail);
                }
                return;
            }
        }
    };
    private String newFMFilePath;
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        progressBar= (BarPercentView) findViewById(R.id.dial_plate_progress_upgrade);
        textViewState=(TextView) findViewById(R.id.dial_plate_state);
        dialImg=(ImageView) findViewById(R.id.dial_plate_upgrade);
        dialImg.setVisibility(View.GONE);
        updateUpgradeInfos();
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle("测试表盘上传");
        bar.setFillStatusBar(true);
    }

    private void updateUpgradeInfos() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // With no arguments the path stays null and is still passed to the write call.
        newFMFilePath = arguments.getString(EXTRA_UPLOADING_FILE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isDone) {
            isDone = false;
            // The three base-map write rows select modes 3, 1 and 2. Any other value starts nothing,
            // and no watchdog runs.
            if(requestCode == TestFragment.CELL_ID_TEXT_BASE_MAP_WRITE)
                BHDataManager.getInstance().readDeviceInitializeMap(3, mWritingCallback, newFMFilePath, -1);
            else if(requestCode == TestFragment.CELL_ID_TEXT_BASE_MAP_WRITE1)
                BHDataManager.getInstance().readDeviceInitializeMap(1, mWritingCallback, newFMFilePath, -1);
            else if(requestCode == TestFragment.CELL_ID_TEXT_BASE_MAP_WRITE2)
                BHDataManager.getInstance().readDeviceInitializeMap(2, mWritingCallback, newFMFilePath, -1);

        }
    }

    @Override
    public void onDestroy() {
        // Removes pending watchdog runs and delayed pops so none act on a destroyed fragment.
        TimerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dial_plate_bin;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    private class WriteBaseMapCallback implements IDialCallbacks {

        @Override
        public void onIDialCallbacks(String percent) {
            // Parsed on the calling thread before the UI hop; a non-numeric string throws here.
            float percentage = Float.parseFloat(percent);
            runOnUiThread(()->{
                TestBaseMapFragment.this.percentage = percentage;
                progressBar.setPercentage(percentage);
                String text = StringUtils.format(getString(R.string.dial_plate_uploading), percent, "%");
                textViewState.setText(text);

                mLastIncomingMessageTime = System.currentTimeMillis();
                // At 100 every pending post of the watchdog is removed, including those from
                // earlier events, so a finished upload never times out.
                TimerHandler.postDelayed(myTimerRun, 5000);
                if (TestBaseMapFragment.this.percentage == 100){
                    TimerHandler.removeCallbacks(myTimerRun);
                }
            });
        }

        @Override
        public void onInitializeSuccessfully() {
            runOnUiThread(()->{
                progressBar.setPercentage(0);
                textViewState.setText(R.string.dial_plate_upcoming);
            });
        }

        @Override
        public void onUpdateCompleted() {
            runOnUiThread(()->{
                textViewState.setText(R.string.dial_plate_update_completed);
                TimerHandler.postDelayed(()->{
                    if (isAttachedToNavigationFragment()){
                        requireNavigationFragment().popToRoot(true);
                    }
                },3000);
            });
        }

        @Override
        public void onUpdateFile() {
            runOnUiThread(()->{
                if (percentage!=100){
                    textViewState.setText(R.string.dial_plate_upload_fail);
                    TimerHandler.removeCallbacks(myTimerRun);
                }
                TimerHandler.postDelayed(()->{
                    if (isAttachedToNavigationFragment()){
                        requireNavigationFragment().popToRoot(true);
                    }
                },3000);
            });
        }
    }
}
