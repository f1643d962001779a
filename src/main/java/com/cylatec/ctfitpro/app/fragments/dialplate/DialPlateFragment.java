/*
 * Shows the saved list of watch faces as a two-column grid and lets the user pick one to install.
 * A tap works only while the device is connected: it pauses data synchronization and asks for
 * confirmation. On confirm, the face's thumbnail, client, watch type and grid position go to
 * DialPlateManager. A separate button opens DialChooseFragment for a custom face, and the title
 * buttons close the activity or forward a share request to DialPlateActivity.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.features.dialPlate.ThumbData;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.dialplate.data.DialPlateManager;

import java.util.ArrayList;
import java.util.List;

public class DialPlateFragment extends BaseFragment {
    private List<ThumbData> thumbDataList;
    private GridView mDialPlateWall;
    private PhotoWallAdapter adapter;
    /**
     * Created with this fragment as its host; it carries out the chosen face change.
     */
    private DialPlateManager dialPlateManager = new DialPlateManager(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dial_plate;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDialPlateWall = findViewById(R.id.photo_wall);
        mDialPlateWall.setNumColumns(2);
        mDialPlateWall.setGravity(Gravity.CENTER);
        mDialPlateWall.setHorizontalSpacing(6);
        mDialPlateWall.setVerticalSpacing(10);
        findViewById(R.id.custom_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireNavigationFragment().pushFragment(new DialChooseFragment(), true);
            }
        });

        // A missing saved list becomes an empty one, so the adapter and click handler never see
        // null.
        thumbDataList = UserDefaults.getThumbList(MyApplication.getInstance());
        if (thumbDataList == null) {
            thumbDataList = new ArrayList<>();
        }

        adapter = new PhotoWallAdapter(getContext(), 0, thumbDataList, mDialPlateWall);
        mDialPlateWall.setAdapter(adapter);

        mDialPlateWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BHUartBinder.getInstance().isConnected()) {
                    // Synchronization is stopped as soon as a face is tapped, before the user
                    // confirms or cancels.
                    BHUartBinder.getInstance().stopSynchronizeData();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(R.string.device_confirm_update_dial_plate);
                    builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The grid position indexes thumbDataList directly because the adapter
                            // was built from this same list; it is also passed on as the face
                            // position.
                            String thumbnail = thumbDataList.get(position).thumbnail;
                            String client = thumbDataList.get(position).client;
                            String watchType = thumbDataList.get(position).watchType;
                            dialPlateManager.changeDialPlate(thumbnail, client, watchType,position);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // Without a connection nothing is changed; only a toast is shown.
                    ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                }

            }
        });

    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void onLeftTitleClicked() {
        mActivity.finish();
    }

    @Override
    protected void onRightTitleClicked() {
        FragmentActivity activity = getActivity();
        // Sharing happens only when the host is DialPlateActivity; in any other activity the click
        // does nothing.
        if (activity instanceof DialPlateActivity) {
            ((DialPlateActivity) activity).onShareAction();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the adapter's pending work when the view is destroyed.
        adapter.cancelAllTasks();
    }
}
