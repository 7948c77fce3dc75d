/*
 * Chooses camera picture and preview sizes from a supported list, and logs the sizes and focus
 * modes a Camera.Parameters supports. Both public size pickers share one selection rule and differ
 * only in their log label. getInstance lazily creates a single instance and returns it.
 */
package com.valletor.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * 摄像头参数：打印支持的尺寸和对焦模式，选择合适的尺寸
 */
public class CamParaUtil {
    private static final String TAG = "CamParaUtil";
    private static CamParaUtil camParaUtil;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CamParaUtil getInstance() {
        if (camParaUtil == null) {
            camParaUtil = new CamParaUtil();
        }
        return camParaUtil;
    }

    /**
     * 宽度不超过maxWidth的尺寸中，宽高比最接近rate的；同样接近时取较大的。都超过maxWidth时取最小的
     */
    private Camera.Size getPropSize(List<Camera.Size> sizes, float rate, int maxWidth) {
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (s.width > maxWidth) {
                continue;
            }
            float diff = Math.abs((float) s.width / s.height - rate);
            // bestDiff is recomputed from the current best on each pass; Float.MAX_VALUE lets the
            // first size that fits win.
            float bestDiff = best == null ? Float.MAX_VALUE : Math.abs((float) best.width / best.height - rate);
            // Ratios within 0.01 count as equal, and the wider size wins. With rate 1.777 and
            // maxWidth 2000, 1280x720 and then 1920x1080 both give 1.777, so 1920x1080 is kept;
            // 1024x768 (ratio 1.333) never replaces them.
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && s.width > best.width)) {
                best = s;
            }
        }
        // Reached when no size is at most maxWidth; an empty list leaves best null.
        if (best == null) {
            for (Camera.Size s : sizes) {
                if (best == null || s.width < best.width) {
                    best = s;
                }
            }
        }
        return best;
    }

    public Camera.Size getPropPictureSize(List<Camera.Size> sizes, float rate, int maxWidth) {
        Camera.Size size = getPropSize(sizes, rate, maxWidth);
        // Dereferences size, so sizes must not be empty.
        MyLog.i(TAG, "PictureSize : w = " + size.width + "h = " + size.height);
        return size;
    }

    public Camera.Size getPropPreviewSize(List<Camera.Size> sizes, float rate, int maxWidth) {
        Camera.Size size = getPropSize(sizes, rate, maxWidth);
        MyLog.i(TAG, "PreviewSize : w = " + size.width + "h = " + size.height);
        return size;
    }

    public void printSupportPictureSize(Camera.Parameters params) {
        for (Camera.Size s : params.getSupportedPictureSizes()) {
            MyLog.i(TAG, "pictureSizes:width = " + s.width + " height = " + s.height);
        }
    }

    public void printSupportPreviewSize(Camera.Parameters params) {
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            MyLog.i(TAG, "previewSizes:width = " + s.width + " height = " + s.height);
        }
    }

    public void printSupportFocusMode(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null) {
            for (String mode : focusModes) {
                MyLog.i(TAG, "focusModes--" + mode);
            }
        }
    }
}
