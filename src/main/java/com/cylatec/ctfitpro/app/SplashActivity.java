/*
 * Shows the splash screen, then after one second takes the user through privacy consent, a
 * one-time location notice and a runtime permission request before opening MainActivity. All moves
 * between steps go through mHandler: FLAG_REQUEST_PERMISSION re-enters the permission step after
 * consent, and FLAG_LOAD_MAIN starts MainActivity and finishes the splash. Flags kept in
 * UserDefaults decide which step runs: privacy agreement, whether the location notice was shown,
 * and whether an earlier request ended with denials. On API 23 and below EasyPermissions drives
 * the request and its callbacks; on newer releases PermissionX requests a list chosen by platform
 * level and opens the main screen whatever is granted.
 */
package com.cylatec.ctfitpro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zaltator.protocol.Logger;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.tool.PermissionHelper;
import com.cylatec.ctfitpro.app.widgets.PrivacyDialogNew;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that a permanent denial on API 23 and below can open
 * the app settings dialog; PermissionX reports its results through its own callback instead.
 */
public class SplashActivity extends FragmentActivity implements
        EasyPermissions.PermissionCallbacks {
    private static final String TAG = "SplashActivity";
    protected final static int FLAG_LOAD_MAIN = 1;
    protected final static int FLAG_REQUEST_PERMISSION = 2;
    /**
     * Request code passed to EasyPermissions and returned in its grant and deny callbacks.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x8141;
    /**
     * Kept so the anonymous PermissionX callbacks can pass the activity as a Context to
     * UserDefaults, since a bare this inside them would be the callback object.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that brings an existing task to the front means the app is already running, so
        // this instance closes without replaying the splash flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        mActivity = this;
        // Clearing the window background leaves only the layout's own drawing on screen.
        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.activity_splash);
        // The one-second delay keeps the splash visible; because the runnable is posted on
        // mHandler, onDestroy's removeCallbacksAndMessages cancels it if the activity closes
        // first.
        mHandler.postDelayed(() -> {
            if (!UserDefaults.isPrivacyAgreed(SplashActivity.this)) {
                // Declining stores false and closes the activity; agreeing stores true and
                // schedules the permission step 300 ms later through FLAG_REQUEST_PERMISSION.
                new PrivacyDialogNew(SplashActivity.this, agree -> {
                    UserDefaults.setPrivacyAgreed(agree, SplashActivity.this);
                    if (agree) {
                        mHandler.sendEmptyMessageDelayed(SplashActivity.FLAG_REQUEST_PERMISSION, 300);
                    } else
                        finish();
                }).show();
            } else {
                // The location notice runs only until saveState clears its flag, which defaults to
                // true, so it normally appears once before the first request.
                if (UserDefaults.isFirstLocationDetail(this)) {
                    locationDetails();
                } else
                    requestPermission();
            }
        }, 1000);
    }

    /**
     * Created during field initialization on the main thread, so its callback runs on the UI
     * looper; returning true marks every message as handled.
     */
    private Handler mHandler = new Handler((message) -> {
        if (message.what == SplashActivity.FLAG_LOAD_MAIN) {
            Intent intent = new Intent();
            Logger.d("#### MainActivity ");
            intent.setClass(getBaseContext(), MainActivity.class);
            startActivity(intent);
            // The slide animation replaces the default transition and has to be set right after
            // startActivity.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else if (message.what == SplashActivity.FLAG_REQUEST_PERMISSION) {
            if (UserDefaults.isFirstLocationDetail(this)) {
                locationDetails();
            } else {
                requestPermission();
            }
        }
        return true;
    });

    private void gotoMain() {
        // Posting rather than starting MainActivity directly lets permission callbacks and dialog
        // handlers reach it, with the switch done on the next looper pass.
        mHandler.sendEmptyMessage(FLAG_LOAD_MAIN);
    }

    private void requestPermission() {
        PermissionBuilder pb;
        // API 23 and below uses EasyPermissions with PermissionHelper's list; if everything is
        // already held it goes straight to MainActivity, otherwise the result arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= 23) {
            if (!EasyPermissions.hasPermissions(this, PermissionHelper.Needs_Permissions))
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.rationale_location),
                        REQUEST_CODE_PERMISSION, PermissionHelper.Needs_Permissions);
            else
                gotoMain();
        } else {
            // API 31 and up adds the Bluetooth scan, advertise and connect permissions; API 29 and
            // up adds background location and activity recognition; API 26 to 28 lists
            // ANSWER_PHONE_CALLS but not CALL_PHONE, while API 24 and 25 has CALL_PHONE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pb = PermissionX.init(this).permissions(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_BACKGROUND_LOCATION",
                        "android.permission.BLUETOOTH_SCAN",
                        "android.permission.BLUETOOTH_ADVERTISE",
                        "android.permission.BLUETOOTH_CONNECT",
                        "android.permission.READ_CONTACTS",
                        "android.permission.CALL_PHONE",
                        "android.permission.ANSWER_PHONE_CALLS",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_CALL_LOG",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACTIVITY_RECOGNITION");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pb = PermissionX.init(this).permissions(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_BACKGROUND_LOCATION",
                        "android.permission.READ_CONTACTS",
                        "android.permission.CALL_PHONE",
                        "android.permission.ANSWER_PHONE_CALLS",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_CALL_LOG",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACTIVITY_RECOGNITION");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pb = PermissionX.init(this).permissions(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.READ_CONTACTS",
                        "android.permission.ANSWER_PHONE_CALLS",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_CALL_LOG",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                pb = PermissionX.init(this).permissions(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.READ_CONTACTS",
                        "android.permission.CALL_PHONE",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_CALL_LOG",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE");
            }
            // Rationale and settings dialogs are attached only while the stored flag is true; it
            // defaults to true, is cleared when a rationale dialog is shown, and is set again
            // whenever a request ends with denials.
            if (UserDefaults.isPermission(this)) {
                pb.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                            @Override
                            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
                                // onResult sets the flag back to true if this request still ends
                                // with something denied, so the explanation returns on the next
                                // launch only in that case.
                                scope.showRequestReasonDialog(deniedList, getString(R.string.again_obtain_location_hint), getString(R.string.authority_allow), getString(R.string.authority_refuse));
                                UserDefaults.setPermission(mActivity, false);
                            }
                        })
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, getString(R.string.again_obtain_location_hint), getString(R.string.authority_allow), getString(R.string.authority_refuse));
                            }
                        });
            }
            pb.request(new RequestCallback() {
                @Override
                public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    // Any denial, even of a single permission, re-arms the explanation dialogs for
                    // the next launch; MainActivity opens either way, so the app continues with
                    // partial grants.
                    if (deniedList.size() > 0) {
                        UserDefaults.setPermission(mActivity, true);
                    }
                    gotoMain();
                }
            });
        }

    }

    /***
     * dialog show --位置信息 *
     */
    private void locationDetails() {
        // Builds a notice about location use that cannot be cancelled; only OK closes it, which
        // records it as shown and then starts the permission request.
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(this);
        customizeDialog.setCancelable(false);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.location_hint_title);
        titleView.setPadding(10, 36, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.getPaint().setFakeBoldText(true);
        customizeDialog.setCustomTitle(titleView);

        customizeDialog.setMessage(R.string.location_permission_details);
        customizeDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveState();
                        requestPermission();
                    }
                });
        AlertDialog dlg = customizeDialog.create();
        dlg.show();
        // The button exists only after show(), so the layout change must follow it; a width of -1
        // equals MATCH_PARENT, and the cast relies on the button's parent using LinearLayout
        // params.
        Button posBtn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) posBtn.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width = -1;
        posBtn.setLayoutParams(lp);
    }

    private void saveState() {
        UserDefaults.setFirstLocationDetail(this, false);
    }

    // ---------- easypermisson ----------- //
    private boolean mNeedsShowSettingsDialog = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied before the
        // flag is checked, so MainActivity opens at once unless a permanent denial opened the
        // settings dialog.
        if (Build.VERSION.SDK_INT <= 23) {
            EasyPermissions.onRequestPermissionsResult(requestCode,
                    permissions, grantResults, this);
            if (!mNeedsShowSettingsDialog)
                gotoMain();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only permanent denials, which the system will no longer prompt for, open the settings
        // dialog; the flag holds back gotoMain so onActivityResult continues once the user
        // returns.
        if (Build.VERSION.SDK_INT <= 23) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                mNeedsShowSettingsDialog = true;
                new AppSettingsDialog.Builder(this).build().show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, including the return from the settings screen, continues to
        // MainActivity whatever its request code or result.
        gotoMain();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages and the delayed startup runnable keeps them from starting
        // MainActivity or showing dialogs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
