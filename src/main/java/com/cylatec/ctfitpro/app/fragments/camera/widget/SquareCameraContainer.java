/*
 * Shows the live camera preview in a full-size SurfaceView and carries out the camera screen's
 * commands through the shared CameraManager. The camera is opened on onStart or a switch and
 * released on onStop, while the surface comes and goes through the SurfaceHolder callbacks.
 * bindActivity should be called before onStart so the display rotation is known. A captured JPEG
 * is written to the media store, decoded as the thumbnail and followed by a restarted preview.
 */
package com.cylatec.ctfitpro.app.fragments.camera.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cylatec.ctfitpro.app.fragments.camera.CameraManager;
import com.cylatec.ctfitpro.app.fragments.camera.IActivityLifiCycle;
import com.cylatec.ctfitpro.app.fragments.camera.ICameraOperation;
import com.cylatec.ctfitpro.app.fragments.camera.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Camera preview of the camera screen. It opens the camera on onStart and releases it on onStop;
 * a picture is saved to DCIM/Camera (media store) and shown as the thumbnail of setImage's button.
 */
public class SquareCameraContainer extends FrameLayout implements IActivityLifiCycle, ICameraOperation, SurfaceHolder.Callback {

    private final CameraManager mCameraManager;
    private final SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Activity mActivity;
    private ImageButton mThumbnailButton;
    /**
     * Set while a capture is in flight, so a second takePicture is refused until the picture
     * callback clears it.
     */
    private boolean mTakingPicture;

    public SquareCameraContainer(Context context) {
        this(context, null);
    }

    public SquareCameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraManager = CameraManager.getInstance(context);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bindActivity(Activity activity) {
        mActivity = activity;
    }

    public void setImage(ImageButton thumbnailButton) {
        mThumbnailButton = thumbnailButton;
    }

    @Override
    public void onStart() {
        openAndPreview();
    }

    @Override
    public void onStop() {
        releaseCamera();
    }

    private void openAndPreview() {
        Camera camera = mCameraManager.openCamera();
        if (camera == null) return;
        // A freshly opened camera has no capture in flight, so the busy flag is cleared.
        mTakingPicture = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        mCameraManager.getCameraInfo(info);
        int degrees = displayDegrees();
        // Turns the sensor's mounting angle and the display rotation into the preview rotation;
        // the front preview is mirrored, so its angle is taken the other way round. With the
        // display at 0, a back sensor at 90 gives (90 - 0 + 360) % 360 = 90, and a front sensor at
        // 270 gives (360 - 270 % 360) % 360 = 90.
        int orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(orientation);
        try {
            Camera.Parameters params = camera.getParameters();
            // For the front camera the rotation written into the picture is the unmirrored sum,
            // for example (270 + 0) % 360 = 270, not the preview angle.
            params.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (info.orientation + degrees) % 360 : orientation);
            applyFlashMode(params);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        startPreview();
    }

    private int displayDegrees() {
        if (mActivity == null) return 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void applyFlashMode(Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        // The chosen mode is applied only if this camera lists it; otherwise the camera keeps its
        // current mode while the manager's index and text have still moved on.
        if (modes != null && modes.contains(mCameraManager.getFlashMode())) {
            params.setFlashMode(mCameraManager.getFlashMode());
        }
    }

    private void startPreview() {
        Camera camera = mCameraManager.getCamera();
        if (camera == null || mHolder == null) return;
        try {
            camera.setPreviewDisplay(mHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // The surface may arrive after onStart opened the camera, so the preview is started here
        // too; startPreview returns early until both camera and holder exist.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        Camera camera = mCameraManager.getCamera();
        // Only the preview is stopped here; the camera stays open until onStop or releaseCamera.
        if (camera != null) camera.stopPreview();
    }

    @Override
    public void switchCamera() {
        // With only one facing available the call does nothing, matching the hidden direction
        // toggle.
        if (!mCameraManager.canSwitch()) return;
        mCameraManager.toggleFacing();
        // Reopening is needed because toggleFacing only changes which camera the next open uses;
        // openCamera releases the old one first.
        openAndPreview();
    }

    @Override
    public void switchFlashMode() {
        mCameraManager.nextFlashMode();
        Camera camera = mCameraManager.getCamera();
        if (camera == null) return;
        try {
            Camera.Parameters params = camera.getParameters();
            applyFlashMode(params);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * false when there is no camera or a picture is still being taken.
     */
    @Override
    public boolean takePicture() {
        Camera camera = mCameraManager.getCamera();
        if (camera == null || mTakingPicture) return false;
        mTakingPicture = true;
        try {
            // Only the JPEG callback is passed. The preview stops for the capture, so the callback
            // restarts it after saving and updating the thumbnail.
            camera.takePicture(null, null, (data, cam) -> {
                savePicture(data);
                if (mThumbnailButton != null) mThumbnailButton.setImageBitmap(BitmapUtils.createCaptureBitmap(data));
                mTakingPicture = false;
                startPreview();
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            // If takePicture throws, no callback will come, so the flag is cleared here or every
            // later capture would be refused.
            mTakingPicture = false;
            return false;
        }
        return true;
    }

    private void savePicture(byte[] jpeg) {
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        Context context = getContext();
        try {
            // From Android 10 the picture goes in through the media store under DCIM/Camera;
            // earlier versions write the file directly, then ask the media scanner to index it so
            // galleries list it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If the media store refuses the insert, the picture is not saved and nothing is
                // reported.
                if (uri == null) return;
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    out.write(jpeg);
                }
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                dir.mkdirs();
                File file = new File(dir, name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(jpeg);
                }
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseCamera() {
        mCameraManager.releaseActivityCamera();
    }

    @Override
    public void setZoom(int zoom) {
        Camera camera = mCameraManager.getCamera();
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            // Clamps the request into 0..max: with a maximum of 30, 45 becomes 30 and -5 becomes
            // 0.
            params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
            camera.setParameters(params);
        }
    }

    @Override
    public int getZoom() {
        Camera camera = mCameraManager.getCamera();
        // Without an open camera, zoom and maximum both report 0.
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    @Override
    public int getMaxZoom() {
        Camera camera = mCameraManager.getCamera();
        return camera == null ? 0 : camera.getParameters().getMaxZoom();
    }
}
