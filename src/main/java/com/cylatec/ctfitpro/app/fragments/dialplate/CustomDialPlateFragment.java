/*
 * Screen for making a custom dial image and sending it to the connected device. Tapping the picker
 * starts CustomTakePortraitManager, whose callback shows the chosen image under an overlay picked
 * by requestCode. Its upDateView reveals the update button, and that button's confirm dialog
 * starts BHDataManager.readDeviceInitializeMap with WriteBaseMapCallback. The callback reports
 * start, progress, failure and completion on the UI thread. Each progress report reposts a
 * five-second watchdog that gives up if no newer progress has arrived. The static
 * BHDataManager.isDialPlateUpgrade flag is set on confirm and cleared on each end path. Callers
 * set the public titleText and requestCode before the fragment is used.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.interfaces.IDialCallbacks;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.widgets.BarPercentView;

import java.io.File;

public class CustomDialPlateFragment extends BaseFragment implements CustomTakePortraitManager.OnPickPortraitCallback {
    private static final String CUSTOM_DIAL_PLATE_PATH = "CUSTOM_DIAL_PLATE_PATH";
    private CustomTakePortraitManager mTakePortraitManager;
    private ImageView imageView;
    private BarPercentView progressBar;
    private TextView textViewState;
    private Button customNum;
    /**
     * Last reported progress. Reaching 100 is how the end paths tell a finished upload from a
     * failed one.
     */
    private float percentage;
    /**
     * Runs the watchdog and the delayed returns to the root. onDestroy removes everything queued
     * here, so none of it runs after the fragment is gone.
     */
    private Handler TimerHandler = new Handler();
    public String titleText;
    /**
     * Time of the most recent progress report, compared against the current time by the watchdog.
     */
    private long mLastIncomingMessageTime;
    private final WriteBaseMapCallback mWritingCallback = new WriteBaseMapCallback();
    /**
     * 0 uses the digital overlay and passes 1 to the device read; 1 uses the analog overlay and
     * passes 2. Any other value leaves the overlay unchanged and starts no transfer.
     */
    public int requestCode;

    @Override
    public void onDestroy() {
        TimerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_custom_dialplate;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        imageView = (ImageView) findViewById(R.id.custom_dial_plate_upgrade);

        findViewById(R.id.custom_picture_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialPlateFragment.this.getTakePortraitDelegate().showActionSheet();
            }
        });

        progressBar = (BarPercentView) findViewById(R.id.dial_plate_progress_upgrade);
        textViewState = (TextView) findViewById(R.id.dial_plate_state);
        customNum = (Button) findViewById(R.id.button_num_update_the_dial);
    }

    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setFillStatusBar(true);
        navigationBar.setTitle(titleText);
    }

    /**
     * Created once and then reused, so onActivityResult can route results to the instance that
     * started the pick.
     */
    private CustomTakePortraitManager getTakePortraitDelegate() {
        if (mTakePortraitManager == null) {
            mTakePortraitManager = new CustomTakePortraitManager(this, this);
        }
        return mTakePortraitManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after the manager exists, that is, after the picker button
        // has been tapped.
        if (mTakePortraitManager != null) {
            mTakePortraitManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPickPortraitCallback(Drawable drawable, String filePath) {
        if (this.requestCode == 0) {
            imageView.setImageResource(R.mipmap.wf_app_masking_digital);
        } else if (this.requestCode == 1) {
            imageView.setImageResource(R.mipmap.wf_app_masking_analog);
        }
        // The picked image goes in the background and the overlay is the foreground image, so the
        // overlay draws on top of the photo.
        imageView.setBackground(drawable);
    }

    @Override
    public void upDateView() {

        customNum.setVisibility(View.VISIBLE);
        textViewState.setText(getText(R.string.dfu_status_starting));

        String mSavePath = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator +
                "CustomBaseMap" + File.separator + "CustomDialPlate.bin";

        customNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BHUartBinder.getInstance().isConnected()) {
                    // Data sync is stopped before the confirm dialog is shown, and it is stopped
                    // even if the user then cancels.
                    BHUartBinder.getInstance().stopSynchronizeData();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(R.string.device_confirm_update_dial_plate);
                    builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Set before the read starts, then cleared by the watchdog or by a
                            // callback when the upload ends.
                            BHDataManager.isDialPlateUpgrade = true;

                            if (requestCode == 0) {
                                BHDataManager.getInstance().readDeviceInitializeMap(1, mWritingCallback, mSavePath, -1);
                            } else if (requestCode == 1) {
                                BHDataManager.getInstance().readDeviceInitializeMap(2, mWritingCallback, mSavePath, -1);
                            }

                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                }
            }
        });
    }

    // Gives up the upload when no progress has arrived for five seconds
    private Runnable myTimerRun = new Runnable() {
        public void run() {

            // Several copies can be queued, one per progress report, but only a run at least five
            // seconds after the latest report acts. With reports at 0 s and 3 s, the run at 5 s
            // sees 2 s and does nothing, and the run at 8 s gives up.
            if (System.currentTimeMillis() - mLastIncomingMessageTime >= 5000) {
                BHDataManager.isDialPlateUpgrade = false;
                // removeCallbacks drops every queued copy, so the give-up path runs once.
                TimerHandler.removeCallbacks(myTimerRun);

                BHDataManager.getInstance().count = 0;
                BHDataManager.getInstance().position = 0;

                if (CustomDialPlateFragment.this.isAttachedToNavigationFragment()) {
                    CustomDialPlateFragment.this.requireNavigationFragment().popToRoot(true);
                }

                // If progress had already reached 100, the upload is treated as done and no
                // failure toast is shown.
                if (percentage != 100) {
                    ToastUtils.toast(mActivity, R.string.dial_plate_upload_fail);
                }
            }
        }
    };

    private class WriteBaseMapCallback implements IDialCallbacks {

        @Override
        public void onIDialCallbacks(String percentage) {
            // A non-numeric string throws NumberFormatException here, on the calling thread,
            // before any UI update is posted.
            float progress = Float.parseFloat(percentage);
            runOnUiThread(()-> {
                // The qualified name is needed because the parameter named percentage hides the
                // field.
                CustomDialPlateFragment.this.percentage = progress;
                progressBar.setPercentage(progress);
                // Shows the raw string the device reported, with "%" passed as a separate format
                // argument.
                String dialUpdate = StringUtils.format(getString(R.string.dial_plate_uploading), percentage, "%");
                textViewState.setText(dialUpdate);

                mLastIncomingMessageTime = System.currentTimeMillis();
                TimerHandler.postDelayed(myTimerRun, 5000);
                // At 100 the flag is cleared and all queued watchdogs are removed, so no failure
                // is reported afterwards.
                if (progress == 100) {
                    BHDataManager.isDialPlateUpgrade = false;

                    TimerHandler.removeCallbacks(myTimerRun);
                }
            });
        }

        @Override
        public void onUpdateFile() {
            runOnUiThread(()-> {
                BHDataManager.isDialPlateUpgrade = false;
                // Failure text is shown only when progress never reached 100. Either way, the
                // screen returns to the root after three seconds.
                if (percentage != 100) {
                    textViewState.setText(R.string.dial_plate_upload_fail);
                    TimerHandler.removeCallbacks(myTimerRun);
                }
                TimerHandler.postDelayed(() ->{
                    if (isAttachedToNavigationFragment()) {
                        requireNavigationFragment().popToRoot(true);
                    }
                }, 3000);
            });
        }

        @Override
        public void onInitializeSuccessfully() {
            runOnUiThread(() -> {
                // Resets the bar to zero when the device is ready, before the first progress
                // report arrives.
                progressBar.setPercentage(0f);
                textViewState.setText(R.string.dial_plate_upcoming);
            });
        }

        @Override
        public void onUpdateCompleted() {
            runOnUiThread(() -> {
                // Clears the flag and returns to the root after three seconds. Queued watchdogs
                // are not removed on this path.
                BHDataManager.isDialPlateUpgrade = false;
                textViewState.setText(R.string.dial_plate_update_completed);
                TimerHandler.postDelayed(() ->{
                    if (isAttachedToNavigationFragment()) {
                        requireNavigationFragment().popToRoot(true);
                    }
                }, 3000);
            });
        }
    }
}
