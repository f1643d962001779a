/*
 * Shows a square camera preview that takes a picture from its shutter button or from a
 * take-picture broadcast, and tells the connected device through BHUartBinder whether photograph
 * mode is on. onResume sends the on state. The exit button, back press, album thumbnail and onStop
 * send the off state and clear BHDataManager.isAccord. Each write reports back through
 * commandCallback: when the photograph command fails while the link is down, resend retries twice
 * at one-second delays and then has mHandler show a dialog offering to leave. The newest-picture
 * thumbnail is loaded in initData and refreshed in onStart, and the receiver registered in
 * onCreate is removed in onDestroy.
 */
package com.cylatec.ctfitpro.app.fragments.camera;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHMessage;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.camera.album.AlbumHelper;
import com.cylatec.ctfitpro.app.fragments.camera.album.ImageItem;
import com.cylatec.ctfitpro.app.fragments.camera.util.BitmapUtils;
import com.cylatec.ctfitpro.app.fragments.camera.widget.SquareCameraContainer;

import java.util.List;

public class CameraFragment extends BaseFragment {

    private CameraManager      mCameraManager;
    private TextView           m_tvFlashLight;
    private TextView           m_tvCameraDireation;
    private SquareCameraContainer mCameraContainer;
    /**
     * Always this fragment; mHandler uses it for the dialog's context.
     */
    private BaseFragment          mParentFragment;
    private ImageButton        m_ibRecentPic;
    private AlbumHelper        helper;
    /**
     * Re-enables the camera-switch view after its pause and delays resend calls by one second.
     */
    private Handler            handler = new Handler();

    /**
     * The take-picture action captures through the container. The take-back action leaves the
     * screen only while MyApplication.isForeground is true, so no back-stack pop is attempted
     * while the app is in the background.
     */
    private BroadcastReceiver  myReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent){
            String action = intent.getAction();
            if (action != null && intent.getAction().equals("com.cylatec.ctfitpro.BHDataManager.TAKE_A_PICTURE")) {
                mCameraContainer.takePicture();
            } else if (action !=null && intent.getAction().equals("com.cylatec.ctfitpro.BHDataManager.TAKE_BACK_PICTURE")) {
                if (MyApplication.isForeground)
                    fragmentManager.popBackStack();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraManager = CameraManager.getInstance(getActivity());
        mParentFragment = this;
        helper = AlbumHelper.getHelper();
        helper.init(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cylatec.ctfitpro.BHDataManager.TAKE_A_PICTURE");
        intentFilter.addAction("com.cylatec.ctfitpro.BHDataManager.TAKE_BACK_PICTURE");
        // The flag-taking overload exists from API 33, and RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mActivity.registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            mActivity.registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        initView();
    }

    @Override
    protected void onViewAppeared() {
        // Runs after initView has filled the view fields that initData and initListener use.
        super.onViewAppeared();
        initData();
        initListener();
    }


    void initView(){
        m_tvFlashLight = (TextView)findViewById(R.id.tv_flashlight);
        m_tvCameraDireation = (TextView)findViewById(R.id.tv_camera_direction);
        mCameraContainer = (SquareCameraContainer) findViewById(R.id.cameraContainer);
        m_ibRecentPic = (ImageButton)findViewById(R.id.ib_recentpic);
        ImageButton exitimgbtn = (ImageButton) findViewById(R.id.exit);
        ImageButton takephototimgbtn = (ImageButton) findViewById(R.id.ib_takephoto);


        exitimgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photograph mode is turned off on the device before the screen is popped.
                BHDataManager.isAccord = false;
                BHUartBinder.getInstance().writePhotographState(false, commandCallback);
                fragmentManager.popBackStack();
            }
        });

        takephototimgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraContainer.takePicture();
            }
        });
    }


    void initData(){
        mCameraManager.bindOptionMenuView(m_tvFlashLight, m_tvCameraDireation);
        // The container needs the activity and the thumbnail button so a capture can update the
        // thumbnail.
        mCameraContainer.bindActivity(getActivity());
        mCameraContainer.setImage(m_ibRecentPic);

        // 加载最新的图片
        List<ImageItem> images = helper.getImagesList();
        if (images != null && images.size() != 0 ){
            // Below Android Q the first list item is decoded from its file path. From Q on,
            // BitmapUtils.querySignImage supplies the bitmap instead, and the album icon is the
            // fallback when it returns null.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                m_ibRecentPic.setImageBitmap(BitmapUtils.createCaptureBitmap(images.get(0).imagePath));
            else
            {
                Bitmap bitmap = BitmapUtils.querySignImage(MyApplication.getInstance().getApplicationContext());
                if (bitmap == null)
                    m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);
                else
                    m_ibRecentPic.setImageBitmap(bitmap);
            }
        }
        else
            m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);

        m_ibRecentPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        m_ibRecentPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the gallery turns photograph mode off, and onResume turns it back on
                // on return.
                BHDataManager.isAccord = false;
                BHUartBinder.getInstance().writePhotographState(false, commandCallback);
                Intent lIntent = new Intent(Intent.ACTION_GET_CONTENT,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                lIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivity(lIntent);
            }
        });
    }

    private void initListener() {
        // Without a second camera the direction view gets no listener, so tapping it does nothing.
        if (mCameraManager.canSwitch()) {
            m_tvCameraDireation.setOnClickListener(view -> {
                // Blocks further taps for 500 ms so a new switch cannot start while the previous
                // one is still running.
                m_tvCameraDireation.setClickable(false);
                mCameraContainer.switchCamera();
                handler.postDelayed(() -> {
                    m_tvCameraDireation.setClickable(true);
                }, 500);

            });
        }

        m_tvFlashLight.setOnClickListener(b -> {
            mCameraContainer.switchFlashMode();
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // The container is null until initView has run. Otherwise this refreshes the thumbnail,
        // for example after returning from the gallery.
        if (mCameraContainer != null) {
            mCameraContainer.onStart();
            List<ImageItem> images = helper.getImagesList();
            if (images != null && images.size() != 0 ){
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    m_ibRecentPic.setImageBitmap(BitmapUtils.createCaptureBitmap(images.get(0).imagePath));
                else
                {
                    Bitmap bitmap = BitmapUtils.querySignImage(MyApplication.getInstance().getApplicationContext());
                    if (bitmap == null)
                        m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);
                    else
                        m_ibRecentPic.setImageBitmap(bitmap);
                }

                m_ibRecentPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
                m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the off state sent in onStop, so each stop and resume of the screen toggles
        // the device's photograph mode.
        BHUartBinder.getInstance().writePhotographState(true, commandCallback);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        BHDataManager.isAccord = false;
        BHUartBinder.getInstance().writePhotographState(false, commandCallback);
        // The off state is sent first, then BaseFragment decides whether the back press is
        // consumed.
        return super.onBackPressed();

    }

    private ICommandCallback commandCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage bhMessage) {
            // The command id comes from what, and arg3 is narrowed to a byte before being compared
            // with 0.
            int msgID = bhMessage.what;
            byte result = (byte)bhMessage.arg3;
            // 12: photograph command
            if (msgID == 12) {
                // A result of 0 only logs. A nonzero result while still connected is ignored, and
                // a retry is scheduled only when the link is down.
                if (result == 0) {
                    // 拍照指令发送成功
                    Logger.d("onCommandCallBack: 拍照指令发送成功");
                }
                else if (!BHUartBinder.getInstance().isConnected()) {
                    // 拍照指令发送失败
                    Logger.d("onCommandCallBack: 拍照指令发送失败");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resend();
                        }
                    }, 1000);
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (mCameraContainer != null) {
            mCameraContainer.onStop();
        }
        // Runs on every stop, including when the app goes to the background, so the device never
        // stays in photograph mode while the screen is hidden.
        BHDataManager.isAccord = false;
        BHUartBinder.getInstance().writePhotographState(false, commandCallback);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs when the view is torn down, even if the fragment stays on the back stack, and the
        // next onViewAppeared binds the manager again.
        mCameraManager.unbinding();
        mCameraManager.releaseActivityCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate: the view can be destroyed and made again
        // while the fragment stays on the back stack.
        mActivity.unregisterReceiver(myReceiver);
    }


    /**
     * Counts resend attempts. It is only ever incremented, so the count runs across the whole life
     * of the fragment.
     */
    private int num = 0;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what == 1)
            {
                // OK only closes the dialog and leaves the user on the camera screen, while cancel
                // pops the fragment.
                AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getContext());
                builder.setMessage(R.string.device_confirm_to_not_connected_camera);
                builder.setPositiveButton(R.string.camera_ok, (dialog, id) -> dialog.dismiss());
                builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        fragmentManager.popBackStack();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Attempts 1 and 2 send photograph mode on again. From attempt 3 the dialog is shown instead,
     * for example num = 3 → message what = 1. Nothing is done once the screen has been left, as
     * the failed command may be the one that turned photograph mode off.
     */
    private void resend(){
        if (!isResumed()) {
            return;
        }
        num += 1;
        if(num <= 2)
        {
            BHUartBinder.getInstance().writePhotographState(true, commandCallback);
        }
        else
        {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }
}
