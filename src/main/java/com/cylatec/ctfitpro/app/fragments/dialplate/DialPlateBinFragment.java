/*
 * Drives a single watch-face update screen. It reads the face's name, URL, type, thumbnail id and
 * list position from the arguments, shows a preview, then sends the face to the watch through
 * BHDataManager. Faces at position 38 or higher are first downloaded with DownloadManager, and the
 * saved file path is then written to the watch. Lower positions are written by index with no file.
 * Progress arrives on WriteBaseMapCallback, which updates the bar and text, while myTimerRun acts
 * as a watchdog that gives up after five seconds without progress. Success and failure paths
 * return to the navigation root after a delay, and the static BHDataManager.isDialPlateUpgrade
 * flag is raised while a write runs.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.interfaces.IDialCallbacks;
import com.zaltator.protocol.manager.DownloadManager;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.util.Md5Utils;
import com.cylatec.ctfitpro.app.widgets.BarPercentView;

import java.io.File;

public class DialPlateBinFragment extends BaseFragment {
    private static final String TAG = "DialPlateBinFragment";

    private BarPercentView progressBar;
    private TextView textViewState;
    private ImageView dialImg;

    private String UDID;
    private String newFMFilePath;
    private String fileHttpUrl, BaseMapName, watchType,thumbnailID;
    /**
     * Last upload percentage reported by the device; it is compared with 100 in onUpdateFile and
     * the watchdog to tell a finished transfer from a failed one.
     */
    private float percentage;
    /**
     * Time of the most recent progress callback, read by myTimerRun to measure how long the device
     * has been silent.
     */
    private long mLastIncomingMessageTime;
    /**
     * True until a download or write is started; it stops onResume from starting a second transfer
     * when the screen resumes again.
     */
    private boolean isDone = true;
    private DownloadManager downloadManager;
    /**
     * Index of the chosen face in the list; it selects between bundled and downloaded faces and,
     * for bundled ones, is sent to the device as position + 1.
     */
    private int position;

    public static final String EXTRA_CLIENT_CODING = "client";
    public static final String EXTRA_FILE_NAME = "FileName";
    public static final String EXTRA_UPDATE_URL = "UpdateUrl";
    public static final String EXTRA_WATCH_TYPE = "type";
    public static final String EXTRA_ITEM_POSITION = "position";
    public static final String EXTRA_THUMBNAIL_ID = "thumbnail";



    /**
     * Receives download events; each one is posted to the UI thread before views or fields are
     * touched, and a completed download starts the write to the watch.
     */
    private DownloadManager.IDownloadDelegate downloadDelegate = new DownloadManager.IDownloadDelegate() {
        @Override
        public void onDownloadStateChanged(int state, Object data) {
            runOnUiThread(() -> {
                switch (state) {
                    case DownloadManager.STATE_START:
                        textViewState.setText(R.string.dfu_status_download_start);
                        progressBar.setPercentage(0);
                        break;
                    case DownloadManager.STATE_DOWNLOADING:
                        textViewState.setText(R.string.dfu_status_downloading);
                        break;
                    // On failure the path is cleared, no write is started, and the screen returns
                    // to the root after 3 seconds.
                    case DownloadManager.STATE_FAILED:
                        textViewState.setText(R.string.dfu_status_download_failed);
                        progressBar.setPercentage(0);
                        newFMFilePath = null;
                        TimerHandler.postDelayed(() -> {
                            if (isAttachedToNavigationFragment()) {
                                requireNavigationFragment().popToRoot(true);
                            }
                        }, 3000);
                        break;
                    case DownloadManager.STATE_COMPLETE:
                        textViewState.setText(R.string.dfu_status_download_complete);
                        // data carries the saved file path; it is written with -1 in place of the
                        // position + 1 index used for bundled faces in onResume, and is also
                        // stored through UserDefaults.
                        newFMFilePath = (String) data;
                        BHDataManager.isDialPlateUpgrade = true;
                        BHDataManager.getInstance().readDeviceInitializeMap(3,
                                mWritingCallback,
                                newFMFilePath,-1);
                        UserDefaults.setKeyBaseMapUrl(newFMFilePath, mActivity);
                        Log.d(TAG, "下载完成：" + newFMFilePath);
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void onDownloadProgressChanged(int progress, long downloadedBytes, long totalBytes) {
            runOnUiThread(() -> {
                final String message = getString(R.string.dfu_status_download_progress, progress);
                progressBar.setPercentage(progress);
                textViewState.setText(message);
            });
        }
    };
    /**
     * Posts the delayed watchdog checks and the delayed returns to the root.
     */
    private Handler TimerHandler = new Handler();
    /**
     * Watchdog check: it does nothing unless at least 5000 ms have passed since the last progress
     * callback. Once that holds, it clears the upgrade flag, resets BHDataManager's count and
     * position, leaves the screen, and shows a failure toast unless the last percentage was 100.
     * Example: progress at t=0 posts a check for t=5000; if another update came at t=3000, that
     * check sees 2000 ms and does nothing, and the check posted at t=3000 decides instead.
     */
    private Runnable myTimerRun = new Runnable() {
        public void run() {
            if ((System.currentTimeMillis() - mLastIncomingMessageTime) >= 5000) {
                BHDataManager.isDialPlateUpgrade = false;
                TimerHandler.removeCallbacks(myTimerRun);
                BHDataManager.getInstance().count = 0;
                BHDataManager.getInstance().position = 0;
                if (isAttachedToNavigationFragment()) {
                    requireNavigationFragment().popToRoot(true);
                }
                if (percentage != 100) {
                    ToastUtils.toast(mActivity, R.string.dial_plate_upload_fail);
                }
            }
        }
    };

    /**
     * Shared by both write paths (after a download and for bundled faces), so progress is shown
     * the same way for each.
     */
    private final WriteBaseMapCallback mWritingCallback = new WriteBaseMapCallback();

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dial_plate_bin;
    }
    @Override
    protected void onNavigationBarCreated(NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.dial_plate_update);
        bar.setFillStatusBar(true);
    }
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        progressBar = findViewById(R.id.dial_plate_progress_upgrade);
        textViewState = findViewById(R.id.dial_plate_state);
        dialImg = findViewById(R.id.dial_plate_upgrade);

        updateUpgradeInfos();
        initView();
    }

    /**
     * 获取升级详情参数
     */
    private void updateUpgradeInfos() {
        // Without arguments every field keeps its default, so position is 0 and onResume takes the
        // bundled-face branch with a null file path.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        BaseMapName = arguments.getString(EXTRA_FILE_NAME);
        arguments.getString(EXTRA_CLIENT_CODING);
        fileHttpUrl = arguments.getString(EXTRA_UPDATE_URL);
        watchType = arguments.getString(EXTRA_WATCH_TYPE);
        thumbnailID = arguments.getString(EXTRA_THUMBNAIL_ID);
        // getInt returns 0 when the key is absent.
        position = arguments.getInt(EXTRA_ITEM_POSITION);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    /**
     * Device callbacks for the write; each moves to the UI thread before touching views or the
     * shared progress fields.
     */
    private class WriteBaseMapCallback implements IDialCallbacks {

        @Override
        public void onInitializeSuccessfully() {
            runOnUiThread(() -> {

                progressBar.setPercentage(0);
                textViewState.setText(R.string.dial_plate_upcoming);

            });
        }

        @Override
        public void onUpdateFile() {
            runOnUiThread(() -> {
                BHDataManager.isDialPlateUpgrade = false;
                if (percentage != 100) {
                    textViewState.setText(R.string.dial_plate_upload_fail);
                    TimerHandler.removeCallbacks(myTimerRun);
                }
                TimerHandler.postDelayed(() -> {
                    if (isAttachedToNavigationFragment()) {
                        requireNavigationFragment().popToRoot(true);
                    }
                }, 3000);
            });
        }

        @Override
        public void onIDialCallbacks(final String precent) {
            // precent must be a numeric string; a non-numeric value makes parseFloat throw before
            // anything is shown.
            final float progress = Float.parseFloat(precent);
            runOnUiThread(() -> {
                percentage = progress;
                progressBar.setPercentage(progress);
                String state = StringUtils.format(getString(R.string.dial_plate_uploading), precent, "%");
                textViewState.setText(state);
                // Each update refreshes the timestamp and posts another check; older pending
                // checks then see a recent timestamp and do nothing.
                mLastIncomingMessageTime = System.currentTimeMillis();
                TimerHandler.postDelayed(myTimerRun, 5000);
                // At 100 the flag is cleared and every pending check is removed, so the watchdog
                // cannot report failure; leaving the screen is then done by onUpdateFile or
                // onUpdateCompleted.
                if (progress == 100) {
                    BHDataManager.isDialPlateUpgrade = false;
                    TimerHandler.removeCallbacks(myTimerRun);
                }
            });
        }

        @Override
        public void onUpdateCompleted() {
            runOnUiThread(() -> {
                BHDataManager.isDialPlateUpgrade = false;
                textViewState.setText(R.string.dial_plate_update_completed);
                TimerHandler.postDelayed(() -> {
                    if (isAttachedToNavigationFragment()) {
                        requireNavigationFragment().popToRoot(true);
                    }
                }, 3000);
            });

        }
    }

    private void initView() {
        // Positions 0 to 37 use a bundled mipmap named pic_ plus the thumbnail id; getIdentifier
        // returns 0 if no such resource exists. Higher positions show a preview only if a file
        // already exists in the icon cache for that URL.
        if (position < 38) {
            String iconName = "pic_" + thumbnailID;
            int resId = getContext().getResources().getIdentifier(iconName, "mipmap", "com.cylatec.ctfitpro");
            dialImg.setImageResource(resId);
        } else {
            String imgUrl = "http://dial.cylatec.com/png/" + thumbnailID + ".png";
            Bitmap bitmap = loadFromLocal(imgUrl);
            if (bitmap != null) {
                dialImg.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap loadFromLocal(String imgurl) {
        File cacheFile = getCacheFile(imgurl);
        if (!cacheFile.exists()) {
            return null;
        } else {
            return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        }
    }

    private File getCacheFile(String imgurl) {
        // The MD5 of the URL is the file name, so each URL maps to one fixed cache file.
        String fileName = Md5Utils.encode(imgurl);
        File file;
        // External storage is used when mounted, otherwise the internal cache; both use an icon
        // subfolder that is created on demand.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Icon folder inside the app's external DCIM files directory.
            file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "icon");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, fileName);
        } else {
            // Returns the absolute path to the directory on the filesystem where all cache files for the application are stored.
            file = new File(getContext().getCacheDir(), "/icon");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, fileName);
        }
        return file;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same split as initView, since above 37 means 38 or higher. Downloaded faces start the
        // download, and the write follows from STATE_COMPLETE. Bundled faces start the write at
        // once with a null file path and a one-based index; for example, position 5 sends 6.
        if (position > 37) {
            if (isDone) {
                onDownloadFile();
            }
        } else {
            if (isDone) {
                isDone = false;
                BHDataManager.isDialPlateUpgrade = true;
                BHDataManager.getInstance().readDeviceInitializeMap(3,
                        mWritingCallback,
                        newFMFilePath, position+1);
            }
        }
    }


    private void onDownloadFile() {

        // Without a URL nothing starts and isDone stays true, so the next onResume tries again.
        if (TextUtils.isEmpty(fileHttpUrl)) {
            Log.d(TAG, "The fileHttpUrl is empty.");
            return;
        }
        // The manager is created once and reused on later calls.
        if (downloadManager == null) {
            downloadManager = DownloadManager.create(downloadDelegate);
        }
        isDone = false;
        // The file is saved in a downloadBaseMap folder under the app's external DCIM files
        // directory, using the face's file name from the arguments.
        final String filePath = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "downloadBaseMap";
        downloadManager.downloadFile(fileHttpUrl, filePath, BaseMapName);
    }
}
