/*
 * Drives the CameraInterface singleton on Robolectric's shadow camera. Before each test,
 * Liveness.freshProcess resets state and the instance's match engine is initialized with a
 * loopback address and empty callbacks. openBackCamera opens camera 0 and starts a 4:3 preview on
 * a fresh SurfaceView. Tests cover the flash toggle's two failure results and its torch/off
 * switching, a picture that leaves the preview running and logs the JPEG callback, and a recording
 * that configures a MediaRecorder on the code's temp file until it is stopped.
 */
package com.valletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import com.valletor.match.HJMatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.valletor.camera.CameraInterface;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraInterfaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraInterface camera;

    @Before
    public void freshProcess() {
        Liveness.freshProcess();
        camera = CameraInterface.getInstance();
        // Both callbacks are empty, so the outcome of initialization is not checked here.
        camera.initHJMatch(app, "app", "secret", "http://127.0.0.1:8555", new HJMatch.CallBack() {
            @Override
            public void initComplete(int status) {
            }

            @Override
            public void initError(String message) {
            }
        });
    }

    private void openBackCamera() {
        // The camera must be open before doStartPreview, which gets a SurfaceView holder and a 4/3
        // ratio.
        camera.doOpenCamera(null, 0);
        camera.doStartPreview(new SurfaceView(app).getHolder(), 4f / 3, null);
    }

    @Test
    public void theFlashTogglesOnlyWithAFlashAndAnOpenCamera() throws Exception {
        // With no flash feature declared the call fails before it ever looks at the camera.
        JSONObject noFlash = camera.openCloseFlash();
        assertFalse(noFlash.getBoolean("success"));
        assertEquals("手机没有闪光灯", noFlash.getString("errorMsg"));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The feature check comes first; with a flash but no open camera a different message is
        // returned.
        assertEquals("摄像头未开启", camera.openCloseFlash().getString("errorMsg"));

        openBackCamera();
        // Flash is set off directly, so the first toggle must switch to torch and the second back
        // to off.
        camera.getCameraDevice().getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        assertTrue(camera.openCloseFlash().getBoolean("success"));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getCameraDevice().getParameters().getFlashMode());
        camera.openCloseFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getCameraDevice().getParameters().getFlashMode());
    }

    @Test
    public void takingAPictureRestartsThePreview() {
        openBackCamera();
        camera.doTakePicture();
        // After the shot the shadow camera is previewing again.
        assertTrue(shadowOf(camera.getCameraDevice()).isPreviewing());
        boolean jpeg = false;
        // Any entry under the HJSoft tag matching the JPEG callback message counts, so its
        // position in the log does not matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HJSoft")) {
            jpeg |= item.msg.equals("myJpegCallback:onPictureTaken...");
        }
        assertTrue(jpeg);
    }

    @Test
    public void recordingWritesTheCodesVideoUntilStopped() {
        openBackCamera();
        // Videotape creates this SocialFace folder, as the isDirectory check confirms.
        camera.path = new File(app.getFilesDir(), "SocialFace").getPath();
        camera.setCode("A100");
        camera.Videotape();
        // mRecorder is private, so it is read by reflection; StopVideotape sets it back to null.
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(camera.getCameraDevice(), shadow.getCamera());
        // The camera is unlocked so the recorder can use it. The output is path + "/" + code +
        // "_temp.mp4", here ".../A100_temp.mp4", 640 pixels wide.
        assertFalse(shadowOf(camera.getCameraDevice()).isLocked());
        assertEquals(camera.path + "/A100_temp.mp4", shadow.getOutputPath());
        assertEquals(640, shadow.getVideoWidth());
        assertTrue(new File(camera.path).isDirectory());
        camera.StopVideotape();
        assertNull(ReflectionHelpers.getField(camera, "mRecorder"));
    }
}
