/*
 * Camera view actions: switching lens and flash, capturing, releasing, and zoom control.
 */
package com.cylatec.ctfitpro.app.fragments.camera;

/**
 * Camera操作
 */
public interface ICameraOperation {

    void switchCamera();

    void switchFlashMode();

    boolean takePicture();

    void releaseCamera();

    void setZoom(int zoom);

    int getZoom();

    int getMaxZoom();
}
