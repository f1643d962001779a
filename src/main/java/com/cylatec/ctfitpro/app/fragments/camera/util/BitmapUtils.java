/*
 * Decodes images at a reduced size for thumbnails and loads the newest media-store image as a
 * 200-pixel thumbnail; the screen size fields are static state written elsewhere. Both decode
 * overloads first read only the bounds, pick a power-of-two sample size from them, then decode for
 * real.
 */
package com.cylatec.ctfitpro.app.fragments.camera.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

/**
 * Screen size (set by MyApplication) and thumbnails of the newest photo for the camera screen.
 */
public class BitmapUtils {

    private static final int THUMBNAIL_SIZE = 200;

    public static int mScreenWidth;
    public static int mScreenHeight;

    /**
     * The image file decoded at thumbnail size; null when it can't be decoded.
     */
    public static Bitmap createCaptureBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the bounds can't be read, outWidth and outHeight are negative, so sampleSize
        // returns 1 and the second decode returns null.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createCaptureBitmap(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / (sample * 2) >= THUMBNAIL_SIZE && height / (sample * 2) >= THUMBNAIL_SIZE) sample *= 2;
        return sample;
    }

    /**
     * Thumbnail of the newest image in the media store (Android 10 and later), or null.
     */
    public static Bitmap querySignImage(Context context) {
        // ContentResolver.loadThumbnail only exists from Android 10, so older versions get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null;
        Uri uri = null;
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // Only the first row is read, which is the newest image because of the DATE_ADDED DESC
            // order.
            if (cursor != null && cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) return null;
        try {
            return context.getContentResolver().loadThumbnail(uri, new Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
