/*
 * Wraps a 12×8 red ARGB bitmap in a BitmapDrawable and converts it back to a bitmap with
 * NoticeUtils.DrawableToBitmap. It encodes that with NoticeUtils.img, then decodes the bytes with
 * BitmapFactory to check that the width and height survive the round trip.
 */
package com.zaltator.protocol.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoticeUtilsTest {

    @Test
    public void appIconBecomesPngBytes() {
        Bitmap icon = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon);

        byte[] png = NoticeUtils.img(NoticeUtils.DrawableToBitmap(drawable));

        // decodeByteArray returns null for bytes it cannot decode, so unreadable output fails on
        // getWidth.
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(12, decoded.getWidth());
        assertEquals(8, decoded.getHeight());
    }
}
