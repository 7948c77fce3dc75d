/*
 * Writes a bitmap to path as a quality-100 JPEG, creating parent directories first; an IOException
 * is printed, not thrown.
 */
package com.valletor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * 位图保存为JPEG文件，目录不存在时创建
     */
    public static void saveBitmapFile(Bitmap bitmap, String path) {
        File file = new File(path);
        // path must have a parent directory, because getParentFile is dereferenced.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
