/*
 * Checks a remote service for a newer firmware build for the connected device and, when one is
 * found and the user agrees, pushes FirmwareUpgradeFragment on top of the parent fragment.
 * checkNewVersionAndUpgrade records the model and current version and, if a data sync is running,
 * asks for confirmation and stops the sync first. It then hands a check URL and the shared
 * versionCheckDelegate to VersionCheckHelper. The delegate drives the progress dialog and toasts,
 * and on a result compares the server's Build with the recorded version before offering
 * goToUpgrade. A DFU target stored by upgradeDfuTarg is forwarded to the upgrade screen; the
 * public goToUpgrade overloads open that screen directly without any check.
 */
package com.cylatec.ctfitpro.app.fragments.mores.firmware;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.zaltator.protocol.manager.VersionCheckHelper;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.UserDefaults;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.product.ProductConfig;

public class FmUpgradeManager {

    private static final String UpdateApi = "http://firmware.example/ota/ctupgrade/check.php?devicemodel=%s&ver=%d&did=&s";
    /**
     * Supplies the context, the progress dialog and presentFragment used to push the upgrade
     * screen.
     */
    private BaseFragment mParentFragment;
    private String mModel;
    /**
     * Baseline that onResult compares the server's Build against; it is 0 until
     * checkNewVersionAndUpgrade runs.
     */
    private int mLastFMVersion = 0;

    // 升级到DFUModel的数据
    private BluetoothDevice mDfuTarg;
    /**
     * Stays null, like mDfuTarg, until upgradeDfuTarg is called; both are passed as they are to
     * the upgrade fragment.
     */
    private String dfuTargetName;

    public FmUpgradeManager(BaseFragment parentFragment) {
        this.mParentFragment = parentFragment;
    }

    public void checkNewVersionAndUpgrade(String model, int versionNumber, final String did) {
        // Model and version are stored before any dialog so that the shared delegate, which
        // receives neither value, compares against this call's values.
        mLastFMVersion = versionNumber;
        mModel = model;
        // While a sync is running the check waits for the user's choice; cancelling leaves the
        // sync running and starts no check.
        if (BHUartBinder.getInstance().isSyncingData()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getContext());
            builder.setMessage(R.string.device_upgrade_confirm_when_syncing);
            builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which) {
                    // 停止偶同步
                    BHUartBinder.getInstance().stopSynchronizeData();
                    internalUpgrade(model, versionNumber,did);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            internalUpgrade(model, versionNumber,did);
        }
    }

    private void internalUpgrade(String model, int versionNumber, String did) {
        // Fills ProductConfig's firmware-check template with model, version and device id, in that
        // order, and starts the check that reports back through versionCheckDelegate.
        String url = StringUtils.format(ProductConfig.HTTP_URL_FIRMWARE_UPGRADE, model, versionNumber, did);
        VersionCheckHelper.getInstance().checkingFMUpgrade(url, versionCheckDelegate, did);
    }

    /**
     * Only stores the target; it must be called before goToUpgrade(FmUpdateData) for the device
     * and name to reach the upgrade screen.
     */
    public void upgradeDfuTarg( BluetoothDevice dfuTarg,  String targetName){
        mDfuTarg = dfuTarg;
        dfuTargetName = targetName;
    }

    private void internalUpgrade(String did) {

        // An empty or null device id stops here with a toast, before any request is made.
        if(TextUtils.isEmpty(did)){
            ToastUtils.toast(mParentFragment.getContext(),R.string.device_unknown);
           return;
        }
        Logger.d(ProductConfig.HTTP_URL_FIRMWARE_UPGRADE);
        VersionCheckHelper.getInstance().checkingFMUpgrade(ProductConfig.HTTP_URL_FIRMWARE_UPGRADE, did, versionCheckDelegate);
    }

    private void goToUpgrade(FmUpdateData item) {
        Bundle bundle = new Bundle();
        // The file name is saved in UserDefaults under a fixed key as well as in the bundle.
        UserDefaults.put("FIRMWARE_UPGRADE_FIRMWARE_NAME", item.FileName,mParentFragment.getContext());
        bundle.putString("FileName", item.FileName);
        // Build, the server's version string, travels as Version and FileURL as UpdateUrl.
        bundle.putString("Version", item.Build);
        bundle.putString("UpdateUrl", item.FileURL);
        bundle.putString("DeviceModel", mModel);
        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        fragment.setArguments(bundle);
        fragment.setToUpgradeDfuTarg(mDfuTarg, dfuTargetName,mModel);
        mParentFragment.presentFragment(fragment);
    }

    private VersionCheckHelper.IVersionCheckDelegate versionCheckDelegate = new VersionCheckHelper.IVersionCheckDelegate() {
        @Override
        public void onChecking() {
            mParentFragment.showProgressWithMessage(R.string.device_upgrade_checking);
        }

        @Override
        public void onFailed(int i) {
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.device_upgrade_checking_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResultNotFound() {
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.device_upgrade_newest, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(int i, Object o) {
            // Dismissed first on every result, whether an update is found or not.
            mParentFragment.dismissProgressDialog();

            final FmUpdateData upgradeItem = (FmUpdateData) o;
            // Build is parsed as a decimal integer and must be strictly greater: with
            // mLastFMVersion 105, a Build of "107" opens the dialog while "105" shows the
            // up-to-date toast; a null item also counts as up to date.
            boolean isFind = upgradeItem != null && Integer.valueOf(upgradeItem.Build) > mLastFMVersion;
            if (isFind) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getActivity());
                builder.setMessage(R.string.device_upgrade_new_found);
                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 跳转到下一个界面
                        goToUpgrade(upgradeItem);
                    }
                });

                builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                if( mParentFragment != null){
                    Toast.makeText(mParentFragment.getContext(), R.string.device_upgrade_newest, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Skips the version check; the firmware URL goes under the key FiramwareUrl and the model is
     * fixed as DFU_MODEL.
     */
    public void goToUpgrade(String fileUrl,String dfuTargetName){
        Bundle bundle = new Bundle();
        bundle.putString("FiramwareUrl", fileUrl);
        bundle.putString("DeviceModel", "DFU_MODEL");
        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        fragment.setArguments(bundle);
        fragment.setToUpgradeDfuTarg(dfuTargetName, "DFU_MODEL",true);
        mParentFragment.presentFragment(fragment);
    }

    /**
     * Like the URL variant, but passes a file name and a Bluetooth device instead of a URL.
     */
    public void goToUpgrade(String fileName,String dfuTargetName,BluetoothDevice device){
        Bundle bundle = new Bundle();
        bundle.putString("FileName", fileName);
        bundle.putString("DeviceModel", "DFU_MODEL");
        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        fragment.setArguments(bundle);
        fragment.setToUpgradeDfuTarg(device, dfuTargetName,"DFU_MODEL");
        mParentFragment.presentFragment(fragment);
    }
}
