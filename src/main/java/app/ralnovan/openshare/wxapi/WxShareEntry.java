package app.ralnovan.openshare.wxapi;

import android.graphics.Bitmap;

/**
 * What to share. Type 1 is an image (sharedBitmap).
 */
public class WxShareEntry {
    public static final int TYPE_IMAGE = 1;

    public final int type;
    public Bitmap sharedBitmap;

    public WxShareEntry(int type) {
        this.type = type;
    }
}
