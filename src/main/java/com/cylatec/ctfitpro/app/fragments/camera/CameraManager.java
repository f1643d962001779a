/*
 * Keeps one shared camera state for the camera screen: the opened Camera, the facing to open next,
 * the flash mode index and, once bound, the flash and direction option texts. The preview widget
 * calls openCamera, then getCameraInfo for orientation and getFlashMode when it sets parameters.
 * toggleFacing only changes the facing, so the caller must reopen for it to take effect.
 * openCamera releases any earlier camera itself before opening.
 */
package com.cylatec.ctfitpro.app.fragments.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;

/**
 * Owns the opened camera (through ICameraHelper), the chosen facing and flash mode, and the two
 * option texts of the camera screen.
 */
public class CameraManager {

    /**
     * FLASH_MODES and FLASH_TEXTS are parallel arrays indexed by mFlashIndex, so they must keep
     * the same length and order.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
    private static final int[] FLASH_TEXTS = {R.string.topic_camera_flashlight_off,
            R.string.camera_flash_on, R.string.camera_flash_auto};

    private static CameraManager sInstance;
    private final Context mContext;
    private final ICameraHelper mCameraHelper = new CameraHelperGBImpl();
    private Camera mActivityCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mFlashIndex;
    private TextView mFlashTv;
    private TextView mDirectionTv;

    private CameraManager(Context context) {
        // The application context is kept rather than the passed one, since the static instance
        // outlives any screen that first asks for it.
        mContext = context.getApplicationContext();
    }

    public static CameraManager getInstance(Context context) {
        if (sInstance == null) sInstance = new CameraManager(context);
        return sInstance;
    }

    public void bindOptionMenuView(TextView flashTv, TextView directionTv) {
        mFlashTv = flashTv;
        mDirectionTv = directionTv;
        // The direction toggle is shown only when both a front and a back camera exist.
        mDirectionTv.setVisibility(canSwitch() ? View.VISIBLE : View.GONE);
        updateFlashText();
    }

    public void unbinding() {
        mFlashTv = null;
        mDirectionTv = null;
    }

    public boolean canSwitch() {
        return mCameraHelper.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
                && mCameraHelper.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Opens the camera of the current facing (the other one if this phone lacks it), releasing a
     * camera opened before. null when it can't be opened.
     */
    public Camera openCamera() {
        releaseActivityCamera();
        // If the phone lacks the wanted facing, the other one is tried and stays the current
        // facing from then on.
        if (!mCameraHelper.hasCamera(mFacing)) {
            mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        try {
            mActivityCamera = mCameraHelper.openCameraFacing(mFacing);
        } catch (Exception e) {
            e.printStackTrace();
            mActivityCamera = null;
        }
        return mActivityCamera;
    }

    public Camera getCamera() {
        return mActivityCamera;
    }

    public void toggleFacing() {
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void getCameraInfo(Camera.CameraInfo info) {
        // Fills info with the first camera whose facing matches; if none matches, info is left
        // holding the last camera checked.
        for (int i = 0; i < mCameraHelper.getNumberOfCameras(); i++) {
            mCameraHelper.getCameraInfo(i, info);
            if (info.facing == mFacing) return;
        }
    }

    public void nextFlashMode() {
        // Cycles off, on, auto and back again: index 2 becomes (2 + 1) % 3 = 0.
        mFlashIndex = (mFlashIndex + 1) % FLASH_MODES.length;
        updateFlashText();
    }

    public String getFlashMode() {
        return FLASH_MODES[mFlashIndex];
    }

    private void updateFlashText() {
        if (mFlashTv != null) {
            mFlashTv.setText(mContext.getString(R.string.camera_flash) + ": " + mContext.getString(FLASH_TEXTS[mFlashIndex]));
        }
    }

    public void releaseActivityCamera() {
        if (mActivityCamera != null) {
            mActivityCamera.stopPreview();
            mActivityCamera.release();
            mActivityCamera = null;
        }
    }
}
