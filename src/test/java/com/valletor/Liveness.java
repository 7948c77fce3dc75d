package com.valletor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valletor.match.HJMatch;
import com.valletor.socialface.CheckLivingActivity;
import com.valletor.socialface.FFF2Activity;
import com.valletor.socialface.LvingHelper;
import com.valletor.socialface.ToCheckLivingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.valletor.camera.CameraInterface;
import org.valletor.camera.preview.CameraSurfaceView;

import java.util.Queue;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the liveness check: a fresh process, a device with a back and a front
 * camera, the preview surface, and camera frames made from pictures of a face.
 */
public final class Liveness {
    /** the preview sizes the cameras offer: the app picks 16:9 on a tall phone screen (w360dp-h760dp), 4:3 on a 4:3 one, 5:4 on a 5:4 one */
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final int WIDTH_4_3 = 960;
    public static final int WIDTH_5_4 = 900;
    private static final int BACKGROUND = Color.rgb(143, 163, 184);
    public FFF2Activity fff2;
    public ToCheckLivingActivity toCheck;
    public CheckLivingActivity check;
    public Intent checkIntent;
    public org.robolectric.android.controller.ActivityController<CheckLivingActivity> checkController;
    public Intent toCheckIntent;

    /** A fresh process: the liveness singletons are cleared, the device gets its two cameras. */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(CameraInterface.class, "mCameraInterface", null);
        ReflectionHelpers.setStaticField(CameraInterface.class, "hjMatch", null);
        ReflectionHelpers.setStaticField(LvingHelper.class, "hjLivingHelper", null);
        ReflectionHelpers.setStaticField(HJMatch.class, "mBlinkStart", 0L);
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(WIDTH, HEIGHT);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(WIDTH_4_3, HEIGHT);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(WIDTH_5_4, HEIGHT);
            camera.release();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // every voice prompt plays for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** FFF2Activity configures the check and opens ToCheckLivingActivity. */
    public void openFff2() {
        fff2 = Robolectric.buildActivity(FFF2Activity.class).setup().get();
        toCheckIntent = shadowOf(fff2).getNextStartedActivity();
    }

    /** "开始检测" opens CheckLivingActivity; its engine is set up and the preview surface created. */
    public void startCheck() {
        toCheck = Robolectric.buildActivity(ToCheckLivingActivity.class, toCheckIntent).setup().get();
        find(toCheck.getWindow().getDecorView(), Button.class, "开始检测").performClick();
        checkIntent = shadowOf(toCheck).getNextStartedActivity();
        checkController = Robolectric.buildActivity(CheckLivingActivity.class, checkIntent).setup();
        check = checkController.get();
        waitUntil(() -> CameraInterface.hjMatch != null && CameraInterface.hjMatch.feImage != null);
        CameraSurfaceView surface = find(check.getWindow().getDecorView(), CameraSurfaceView.class, null);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 480, 640);
        idle();
    }

    /**
     * A portrait picture (480x640) of a face in the middle: yawShift and pitchShift say where the
     * eyes lie, as a part of half the face; a hole of that many pixels square (0 for none) is cut
     * in the lower face.
     */
    public static Bitmap picture(boolean face, float yawShift, float pitchShift, int hole) {
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(BACKGROUND);
        if (face) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(224, 172, 138));
            float left = 130, top = 175, right = 350, bottom = 465;
            canvas.drawOval(left, top, right, bottom, paint);
            paint.setColor(Color.rgb(32, 32, 32));
            float halfWidth = (right - left) / 2, eyeX = 240 + yawShift * halfWidth;
            float eyeY = top + 0.4f * (bottom - top) + pitchShift * (bottom - top) / 2;
            canvas.drawCircle(eyeX - 45, eyeY, 12, paint);
            canvas.drawCircle(eyeX + 45, eyeY, 12, paint);
            paint.setColor(BACKGROUND);
            canvas.drawRect(240 - hole / 2f, 400 - hole / 2f, 240 + hole / 2f, 400 + hole / 2f, paint);
        }
        return picture;
    }

    /** the picture turned and scaled into the middle of the camera's landscape frame, as NV21 in the preview's size */
    public static byte[] frame(boolean face, float yawShift, float pitchShift) {
        Camera.Size size = CameraInterface.getInstance().getCameraDevice().getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        Bitmap picture = picture(face, yawShift, pitchShift, 0);
        Bitmap landscape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas camera = new Canvas(landscape);
        camera.drawColor(BACKGROUND);
        Matrix toCamera = new Matrix();
        toCamera.postRotate(90);
        toCamera.postTranslate(640, 0);
        toCamera.postScale(height / 480f, height / 480f);
        toCamera.postTranslate((width - height * 4 / 3) / 2f, 0);
        camera.drawBitmap(picture, toCamera, null);
        int[] argb = new int[width * height];
        landscape.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = width * height + (y >> 1) * width + x;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** Hands one preview frame to the camera's callback and waits until the worker has taken it in. */
    public static void feed(byte[] frame) {
        CameraInterface cameraInterface = CameraInterface.getInstance();
        Queue<?> queue = ReflectionHelpers.getField(cameraInterface, "queue");
        waitUntil(queue::isEmpty);
        shadowOf(cameraInterface.getCameraDevice()).invokePreviewCallback(frame);
        Thread worker = ReflectionHelpers.getField(cameraInterface, "faceEyeThread");
        waitUntil(() -> queue.isEmpty() && (worker == null || worker.getState() == Thread.State.TIMED_WAITING
                || worker.getState() == Thread.State.TERMINATED));
    }

    /** A straight face for the photos, then the face turned, until FFF2Activity's callback has written. */
    public void faceThatTurns() {
        for (int i = 0; i < 4; i++) {
            feed(frame(true, 0, 0));
        }
        feed(frame(true, 0.4f, 0));
        for (int i = 0; i < 5 && base64Data() == null; i++) {
            feed(frame(true, 0, 0));
        }
    }

    /** the text FFF2Activity's callback wrote, or null */
    public String base64Data() {
        java.io.File file = new java.io.File(fff2.getFilesDir(), "base64.data");
        try {
            return file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8") : null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the result show for its time, then hands CheckLivingActivity's result back up. */
    public void finishCheck() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(CameraInterface.getInstance().getResultShowTime()));
        shadowOf(toCheck).receiveResult(checkIntent, shadowOf(check).getResultCode(), null);
        shadowOf(fff2).receiveResult(toCheckIntent, shadowOf(toCheck).getResultCode(), null);
    }

    public static boolean isActivityResultOk(Activity activity) {
        return shadowOf(activity).getResultCode() == Activity.RESULT_OK;
    }
}
