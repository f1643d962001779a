/*
 * Holds one shared helper that queries the media store for image file paths sorted by date added,
 * newest first. init must run before getImagesList, and later init calls keep the first context.
 */
package com.cylatec.ctfitpro.app.fragments.camera.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the images of the media store, newest first.
 */
public class AlbumHelper {

    private static AlbumHelper sInstance;
    private Context mContext;

    public static AlbumHelper getHelper() {
        if (sInstance == null) sInstance = new AlbumHelper();
        return sInstance;
    }

    public void init(Context context) {
        if (mContext == null) mContext = context.getApplicationContext();
    }

    /**
     * Empty when nothing can be read (e.g. without the storage permission).
     */
    public List<ImageItem> getImagesList() {
        List<ImageItem> images = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // The cursor can be null when the query fails; the list then stays empty, just as it
            // does when the query throws.
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                images.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }
}
