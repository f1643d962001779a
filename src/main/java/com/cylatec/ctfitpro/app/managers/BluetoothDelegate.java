/*
 * Watches the Bluetooth adapter for an activity or fragment host and prompts the user whenever it
 * is off. onStart registers a state-change receiver and checks the adapter, showing a toast and a
 * non-cancelable dialog when it is disabled; onStop unregisters the receiver. The dialog's Open
 * button launches the system enable request, whose result the host must forward to
 * onActivityResult, and Exit reports onExitWhenBleDisabled to the callback. Later off events bring
 * the dialog back, and an on event dismisses it.
 */
package com.cylatec.ctfitpro.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.utils.ToastUtils;

import com.cylatec.ctfitpro.R;

public class BluetoothDelegate extends BaseManager {

    private static final String TAG = "BluetoothDelegate";

    /**
     * Tags the enable request so onActivityResult can ignore results meant for other requests.
     */
    private static final int REQUEST_CODE_ENABLE_BLE = 30290;

    public interface BluetoothStateCallback {
        void onBluetoothStateChanged(boolean isEnabled);

        void onExitWhenBleDisabled();
    }

    /**
     * Only one of these two is set, depending on which constructor was used; getContext and
     * requireBluetooth check them in the same order.
     */
    private Activity mActivity;
    private Fragment mFragment;

    private BluetoothStateCallback mBluetoothStateCallback;
    /**
     * Kept and reused so repeated off events show one dialog; cleared when Bluetooth turns back on
     * so the next warning builds a new one.
     */
    private AlertDialog bltWarningDialog;

    public BluetoothDelegate(Activity activity, BluetoothStateCallback callback) {
        mActivity = activity;
        mBluetoothStateCallback = callback;
    }

    public BluetoothDelegate(Fragment fragment, BluetoothStateCallback callback) {
        mFragment = fragment;
        mBluetoothStateCallback = callback;
    }

    /**
     * A detached fragment may give a null context, in which case onStart and onStop do nothing.
     */
    private Context getContext() {
        if (mActivity != null) {
            return mActivity;
        } else if (mFragment != null) {
            return mFragment.getContext();
        }
        return null;
    }

    @Override
    public void onStart() {
        if (getContext() != null) {
            getContext().registerReceiver(bltStateChangedReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            if (checkBluetoothEnabled()) {
                Log.i(TAG, "onStart: bluetooth has been enabled.");
            } else {
                Log.i(TAG, "onStart: bluetooth has been disabled.");
            }
        }
    }

    @Override
    public void onStop() {
        if (getContext() != null) {
            getContext().unregisterReceiver(bltStateChangedReceiver);
        }
    }

    /**
     * A false result has already shown the toast and the warning dialog.
     */
    private boolean checkBluetoothEnabled() {
        if (isBluetoothEnabled()) {
            return true;
        } else {
            warnBluetoothDisabled();
            return false;
        }
    }

    /**
     * A device with no adapter counts as disabled, and a disabled result always shows the off
     * toast before returning.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        }
        ToastUtils.toast(getContext(),R.string.all_msg_ble_off);

        return false;
    }

    /**
     * With neither host set, no request is started.
     */
    public void requireBluetooth() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (mActivity != null) {
            mActivity.startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLE);
        } else if (mFragment != null) {
            mFragment.startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLE);
        }
    }

    /**
     * Any result other than RESULT_OK, such as the user declining, reports false and shows the
     * warning again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ENABLE_BLE) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), R.string.all_msg_ble_on, Toast.LENGTH_SHORT).show();
                notifyBluetoothStateChanged(true);
            } else {
                notifyBluetoothStateChanged(false);
                warnBluetoothDisabled();
            }
        }
    }

    private void warnBluetoothDisabled() {
        if (bltWarningDialog != null) {
            if (!bltWarningDialog.isShowing()) {
                bltWarningDialog.show();
            }
            return;
        }

        // Not cancelable, so the user must pick Open or Exit to close it.
        bltWarningDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_title_alert)
                .setMessage(R.string.all_msg_ble_off)
                .setPositiveButton(R.string.btn_open, btnsListener)
                .setNegativeButton(R.string.btn_exit, btnsListener)
                .setCancelable(false)
                .create();
        bltWarningDialog.show();
    }

    private DialogInterface.OnClickListener btnsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                requireBluetooth();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                notifyExit();
            }
        }
    };

    private void notifyBluetoothStateChanged(boolean isEnabled) {
        if (mBluetoothStateCallback != null) {
            mBluetoothStateCallback.onBluetoothStateChanged(isEnabled);
        }
    }

    private void notifyExit() {
        if (mBluetoothStateCallback != null) {
            mBluetoothStateCallback.onExitWhenBleDisabled();
        }
    }


    private BroadcastReceiver bltStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields 0, which matches neither STATE_OFF nor STATE_ON, so the
                // broadcast is ignored.
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (mode == BluetoothAdapter.STATE_OFF) {
                    warnBluetoothDisabled();
                }

                if (mode == BluetoothAdapter.STATE_ON) {
                    if (bltWarningDialog != null && bltWarningDialog.isShowing()) {
                        bltWarningDialog.dismiss();
                        bltWarningDialog = null;
                    }
                }
            }
        }
    };
}
