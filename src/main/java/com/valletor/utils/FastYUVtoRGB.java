/*
 * Converts an NV21 frame pixel by pixel. The full-size luma plane comes first, followed by one
 * interleaved V/U pair for each 2x2 block, shared by four pixels. Each pixel's fixed-point red,
 * green and blue values are clamped and packed as opaque ARGB into a new bitmap.
 */
package com.valletor.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * NV21（摄像头预览格式）转ARGB位图
 */
public class FastYUVtoRGB {

    public FastYUVtoRGB(Context context) {
    }

    public Bitmap convertYUVtoRGB(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // Chroma rows start at frameSize, one row for every two luma rows: with width 640,
            // luma rows 4 and 5 both read the row at frameSize + 2*640.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xFF) - 16);
                // Clearing the low bit points pixels x and x+1 at the same pair, V first and then
                // U.
                int uv = uvRow + (x & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                int y1192 = 1192 * luma;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(int value) {
        // Values are scaled by 1024; clamping to 0..262143 before shifting right by 10 keeps each
        // channel in 0..255.
        return Math.min(262143, Math.max(0, value)) >> 10;
    }
}
