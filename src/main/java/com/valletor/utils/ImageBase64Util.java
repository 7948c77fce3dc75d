/*
 * Shrinks a JPEG file in place: it decodes the file to a bitmap, re-encodes it in a loop, and
 * overwrites the file with the last encoding.
 */
package com.valletor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageBase64Util {

    /**
     * JPEG文件大于targetSize时，逐步降低质量（质量降到底后缩小尺寸）重新编码，直到不大于targetSize或不大于minSize
     */
    public static void compressBmpFileToTargetSize(File file, long targetSize, long minSize) {
        if (file.length() <= targetSize) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        int quality = 90;
        byte[] jpeg;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            jpeg = out.toByteArray();
            quality -= 10;
            // After the attempt at quality 10, the bitmap is scaled to four fifths per side and
            // quality restarts at 90, so 1000x800 becomes 800x640.
            if (quality < 10) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5, bitmap.getHeight() * 4 / 5, true);
                quality = 90;
            }
        } while (jpeg.length > targetSize && jpeg.length > minSize);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
