package com.cylatec.ctfitpro.app.fragments.camera.album;

/**
 * One image of the media store.
 */
public class ImageItem {
    public String imagePath;
}
