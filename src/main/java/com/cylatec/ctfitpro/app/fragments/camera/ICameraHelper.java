/*
 * Counting, finding by facing, opening and querying info for android.hardware.Camera devices.
 */
package com.cylatec.ctfitpro.app.fragments.camera;

import android.hardware.Camera;

public interface ICameraHelper {

    int getNumberOfCameras();

    Camera openCameraFacing(int camera) throws Exception;

    boolean hasCamera(int facingBack);

    void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo);
}
