/*
 * Writes bytes, or a bitmap compressed to PNG, into a file and returns its path. The bitmap
 * overloads funnel into the byte-array overload. That overload uses an img folder under the
 * external cache directory when no directory is given.
 */
package com.cylatec.ctfitpro.app.tool;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static String saveFile(Context context, String filename, Bitmap bitmap) {
        return saveFile(context, "", filename, bitmap);
    }

    public static String saveFile(Context context, String fileDir, String filename, Bitmap bitmap) {
        return saveFile(context, fileDir, filename, bitmapToBytes(bitmap));
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static String saveFile(Context context, String fileDir, String filename, byte[] byte_result) {
        String path = "";
        boolean written = false;
        FileOutputStream outStream = null;
        try {
            if (fileDir == null || fileDir.trim().length() == 0) {
                fileDir = context.getExternalCacheDir() + "/img/";
            }
            File file = new File(fileDir);
            // If mkdirs fails, opening the stream throws, and the catch below turns that into an
            // empty-string result.
            if (!file.exists())
                file.mkdirs();
            File imageFile = new File(file, "" + filename);
            path = imageFile.getPath();
            outStream = new FileOutputStream(new File(file, "" + filename));
            outStream.write(byte_result);
            written = true;
        } catch (Exception e) {
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                // A failing close also counts as a failed save.
                written = false;
            }

        }
        // 只有写入并成功关闭时才返回路径，否则返回空字符串
        return written ? path : "";
    }


}
