/*
 * Reads a whole byte stream into memory, either from an app asset whose name gets a ".wf" suffix
 * or from a file path, copying it in 1024-byte chunks. Both methods print the error and return
 * null instead of throwing when reading fails.
 */
package com.zaltator.protocol.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LcndUtil {
    /**
     * The name is passed without its extension, since ".wf" is appended; passing "face.wf" would
     * open "face.wf.wf".
     */
    public static byte[] getBytes(Context context, String name) {
        byte[] buffer = null;
        ByteArrayOutputStream bos = null;
        InputStream in = null;
        AssetManager mAssetManager = context.getResources().getAssets();
        try {
            in = mAssetManager.open(name + ".wf");
            bos = new ByteArrayOutputStream();
            int read = 0;
            byte[] tmp = new byte[1024];
            // read returns -1 only at end of stream. Writing just the first read bytes keeps a
            // short final chunk from adding stale bytes left in tmp.
            while ((read = in.read(tmp)) != -1) {
                bos.write(tmp, 0, read);
            }
            in.close();
            bos.close();
            // Assigned only after the loop finishes, so an IOException partway through leaves
            // buffer null and the caller gets null rather than partial data.
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This close covers the path where an exception skipped the close inside the try
            // block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }
    //读取本地文件
    public static byte[] readFile(String fileName) {
        byte[] buffer = null;
        ByteArrayOutputStream bos = null;
        InputStream in = null;
        try {
            File mfile = new File(fileName);
            // A missing path or a directory prints a message and returns null without opening
            // anything.
            if(mfile.isFile()){

                in = new FileInputStream(mfile);
                bos = new ByteArrayOutputStream();
                int read = 0;
                byte[] tmp = new byte[1024];
                while ((read = in.read(tmp)) != -1) {
                    bos.write(tmp, 0, read);
                }
                in.close();
                bos.close();
                buffer = bos.toByteArray();
            }else {
                System.out.println("文件不存在！");
            }

        }  catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }
}
