/*
 * Implements ICameraHelper on the android.hardware.Camera API. openCameraFacing and hasCamera both
 * look up a camera id by facing through a linear scan of the camera info.
 */
package com.cylatec.ctfitpro.app.fragments.camera;

import android.hardware.Camera;

public class CameraHelperGBImpl implements ICameraHelper {

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCameraFacing(int facing) {
        int cameraId = getCameraId(facing);
        return Camera.open(cameraId);
    }

    @Override
    public boolean hasCamera(int facing) {
        int cameraId = getCameraId(facing);
        return cameraId != -1;
    }

    //获取需要的摄像头
    private int getCameraId(int facing){
        // Returns the first id whose CameraInfo.facing matches, or -1 when none does. For example,
        // with id 0 facing back and id 1 facing front, asking for front gives 1.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        Camera.getCameraInfo(cameraId,cameraInfo);
    }

}
