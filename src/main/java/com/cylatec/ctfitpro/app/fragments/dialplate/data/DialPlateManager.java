/*
 * Starts a watch-face change by describing the target file in a DialPlateBin, copying its fields
 * into a Bundle and presenting DialPlateBinFragment from the parent fragment. It also defines a
 * BHDialPlateTask delegate that hides the parent's progress dialog on each result. For a found
 * binary, that delegate checks it against the connected device before showing a dialog.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate.data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.dialplate.DialPlateBinFragment;

public class DialPlateManager {

    private BaseFragment mParentFragment;

    public DialPlateManager(BaseFragment fragment) {
        mParentFragment = fragment;
    }

    /**
     * The download URL and the file name both append ".wf" to the code. For code "A1" the name is
     * "A1.wf" and the URL ends in "/bin/A1.wf". BaseMapSize and picName stay unset.
     */
    public void changeDialPlate(String dialPlateCode, String udid, String type, int position) {
        String url = DIAL_PLATE_DOWN_BIN_FILE;
        url = StringUtils.format(url, dialPlateCode, ".wf");
        DialPlateBin dialPlateBin = new DialPlateBin();
        dialPlateBin.BaseMapName = dialPlateCode + ".wf";
        dialPlateBin.UDID = udid;
        dialPlateBin.watchType = type;
        dialPlateBin.FileURL = url;
        dialPlateBin.ThumbnailID = dialPlateCode;
        goToUpgrade(dialPlateBin, position);
    }

    private void goToUpgrade(DialPlateBin dialPlateBin, int position) {
        // These bundle keys form the arguments DialPlateBinFragment is given; position is passed
        // through unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("FileName", dialPlateBin.BaseMapName);
        bundle.putString("client", dialPlateBin.UDID);
        bundle.putString("UpdateUrl", dialPlateBin.FileURL);
        bundle.putString("type", dialPlateBin.watchType);
        bundle.putString("thumbnail", dialPlateBin.ThumbnailID);
        bundle.putInt("position", position);
        DialPlateBinFragment fragment = new DialPlateBinFragment();
        fragment.setArguments(bundle);
        mParentFragment.presentFragment(fragment);
    }

    private BHDialPlateTask.IDialPlateCheckDelegate dialPlateCheckDelegate = new BHDialPlateTask.IDialPlateCheckDelegate() {
        @Override
        public void onChecking() {
            // Shows the progress dialog that the other three callbacks dismiss.
            mParentFragment.showProgressWithMessage(R.string.device_upgrade_checking);
        }

        @Override
        public void onResult(int code, Object result) {
            mParentFragment.dismissProgressDialog();
            DialPlateBin dialPlateBin = (DialPlateBin) result;

            // Device identity comes from BHDataManager's shared device-info extension rather than
            // from the query result.
            BHDeviceInfoExtension extension = BHDataManager.getInstance().deviceInfoExtension;
            String client = new String(extension.getDeviceInfo().dev_model);
            final String szName = extension.getDeviceName();

            boolean available = false;
            // The watch type is the device name up to the first underscore, so "W12_AB" yields
            // "W12". A name without an underscore makes indexOf return -1, and substring then
            // throws.
            int index = szName.indexOf("_");
            String watchType = szName.substring(0, index);

            if (dialPlateBin != null) {
                String UDID = dialPlateBin.UDID;
                String BaseMapName = dialPlateBin.watchType;
                // The model string and the type prefix must match the server's UDID and watchType
                // fields. A null result leaves available false, and nothing is shown.
                if (client.equals(UDID) && watchType.equals(BaseMapName)) {
                    available = true; // 表盘符合升级类型
                }
            }
            if (available) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getContext());
                builder.setMessage(R.string.device_upgrade_new_found);
                // Both buttons only dismiss the dialog; neither starts a download here.
                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog mDialogRenamePanel = builder.create();
                mDialogRenamePanel.show();
            }
        }

        @Override
        public void onResultNotFound() {
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.device_upgrade_newest, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailed(int code) {
            mParentFragment.dismissProgressDialog();
        }
    };

    private static final String DIAL_PLATE_DOWN_BIN_FILE = "http://watchfaces.example/bin/%s%s";
}
