/*
 * Turns an app icon Drawable into PNG bytes for NoticePersonalInfo.image: DrawableToBitmap renders
 * it, then img compresses the result.
 */
package com.zaltator.protocol.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * App icons for NoticePersonalInfo.image.
 */
public class NoticeUtils {

    /**
     * Translucent drawables get ARGB_8888 to keep alpha; opaque ones use RGB_565, half the bytes
     * per pixel.
     */
    public static Bitmap DrawableToBitmap(Drawable drawable) {
        //拿到Drawable对象的宽和高
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawable bounds start empty, so without this draw() would paint nothing into the bitmap.
        drawable.setBounds(0, 0, width, height);
        //创建与Drawable对应的Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        //实例化画布类
        Canvas canvas = new Canvas(bitmap);
        //把drawable的内容画入画布
        drawable.draw(canvas);
        //返回Bitmap对象
        return bitmap;
    }

    public static byte[] img(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }
}
