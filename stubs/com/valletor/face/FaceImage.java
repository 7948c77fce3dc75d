package com.valletor.face;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for a native face engine (not its code). It finds one face as the box of the skin
 * coloured pixels of the picture, the eyes as the dark pixels in the upper part of that box, yaw
 * and pitch from where the eyes lie in the box, the confidence from how much of the box's ellipse
 * is skin, and a liveness score from the skin and whether both eyes were found. A blank picture
 * has no face.
 */
public class FaceImage {
    /** the angle, in degrees, that eyes at the edge of the face box stand for */
    private static final int MAX_ANGLE = 60;
    private boolean initialized;

    /** One detected face: its box, eye points, pose and confidence (0 to 100). */
    public class YYLFaceModel {
        private int left;
        private int top;
        private int right;
        private int bottom;
        private int leftEyeX;
        private int rightEyeX;
        private int yaw;
        private int pitch;
        private float fConfidence;
        private float skin;
        private boolean eyes;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public int getLeftEyeX() {
            return leftEyeX;
        }

        public int getRightEyeX() {
            return rightEyeX;
        }

        public int getYaw() {
            return yaw;
        }

        public int getPitch() {
            return pitch;
        }

        public float getfConfidence() {
            return fConfidence;
        }
    }

    /** 0 when the model folder (with its version.txt) is in place, -1 otherwise */
    public int YYLInitFaceEngine(Context context, String modelPath) {
        initialized = new File(modelPath, "version.txt").isFile();
        return initialized ? 0 : -1;
    }

    public void YYLDestroyEngine() {
        initialized = false;
    }

    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15;
    }

    private static boolean isDark(int color) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        return (r * 299 + g * 587 + b * 114) / 1000 < 80;
    }

    /** @return the number of faces found (0 or 1), written to faces[0] */
    public int YYLDetectFace(Bitmap bitmap, YYLFaceModel[] faces, int maxFaces, int flag) {
        if (!initialized || bitmap == null || maxFaces < 1) {
            return 0;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1, skinCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    skinCount++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (skinCount < width * height / 100) {
            return 0;
        }
        YYLFaceModel face = faces[0];
        face.left = left;
        face.top = top;
        face.right = right;
        face.bottom = bottom;
        int boxWidth = right - left + 1, boxHeight = bottom - top + 1;
        int inEllipse = 0;
        long darkX = 0, darkY = 0;
        int darkCount = 0;
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int color = pixels[y * width + x];
                float dx = (x - cx) / (boxWidth / 2f), dy = (y - cy) / (boxHeight / 2f);
                if (dx * dx + dy * dy <= 1 && isSkin(color)) {
                    inEllipse++;
                }
                if (y < top + boxHeight * 0.6f && isDark(color)) {
                    darkCount++;
                    darkX += x;
                    darkY += y;
                }
            }
        }
        face.skin = Math.min(1f, inEllipse / (float) (Math.PI / 4 * boxWidth * boxHeight));
        face.fConfidence = 100 * face.skin;
        // The eyes: the dark pixels left and right of their own middle.
        float eyeX = cx, eyeY = top + boxHeight * 0.4f;
        face.leftEyeX = (int) cx;
        face.rightEyeX = (int) cx;
        face.eyes = false;
        if (darkCount > 0) {
            eyeX = darkX / (float) darkCount;
            eyeY = darkY / (float) darkCount;
            long leftX = 0, rightX = 0;
            int leftCount = 0, rightCount = 0;
            for (int y = top; y < top + boxHeight * 0.6f; y++) {
                for (int x = left; x <= right; x++) {
                    if (isDark(pixels[y * width + x])) {
                        if (x < eyeX) {
                            leftX += x;
                            leftCount++;
                        } else {
                            rightX += x;
                            rightCount++;
                        }
                    }
                }
            }
            face.eyes = leftCount > 0 && rightCount > 0;
            face.leftEyeX = leftCount > 0 ? (int) (leftX / leftCount) : (int) eyeX;
            face.rightEyeX = rightCount > 0 ? (int) (rightX / rightCount) : (int) eyeX;
        }
        face.yaw = Math.round((eyeX - cx) / (boxWidth / 2f) * MAX_ANGLE);
        face.pitch = Math.round((eyeY - (top + boxHeight * 0.4f)) / (boxHeight / 2f) * MAX_ANGLE);
        return 1;
    }

    /** a liveness score from 0 to 1 for the face found in the picture */
    public float YYLDetectFaceLive(Bitmap bitmap, YYLFaceModel face, int flag) {
        return face.eyes ? 0.5f + 0.5f * face.skin : 0.5f * face.skin;
    }
}
