/*
 * Runs the liveness check end to end through the Liveness helper. openFff2 and startCheck bring up
 * the screen and the worker, and Liveness.feed pushes synthetic frames into CameraInterface.
 * Results are read from the latest toast's JSON "result" array and from base64Data. Tests cover a
 * pass that yields three JPEG photos and an OK result, preview sizes picked by the screen's shape,
 * and a restart or back press ending the worker thread. They also cover the failures for no face
 * before the waiting time runs out and for a face lost during the action. Each test starts from
 * Liveness.freshProcess on a 360x760 dp screen unless the test overrides the qualifiers.
 */
package com.valletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.valletor.socialface.LvingHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.valletor.camera.CameraInterface;

/** The check as FFF2Activity runs it: camera frames through the worker to the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class FaceLivenessTest {
    /**
     * One helper per test instance; its check, checkController and toCheck are read after
     * openFff2.
     */
    private final Liveness run = new Liveness();

    @Before
    public void freshProcess() {
        Liveness.freshProcess();
    }

    /**
     * The last element of the toast's result array is the most recent action.
     */
    private static JSONObject lastAction() throws Exception {
        JSONArray actions = new JSONObject(ShadowToast.getTextOfLatestToast()).getJSONArray("result");
        return actions.getJSONObject(actions.length() - 1);
    }

    @Test
    public void aFaceThatTurnsPassesAndTheBestPhotosAreWritten() throws Exception {
        run.openFff2();
        run.startCheck();
        run.faceThatTurns();
        // base64Data holds the photos comma-separated; a pass gives exactly three.
        String[] photos = run.base64Data().split(",");
        assertEquals(3, photos.length);
        // A decoded photo starts with 0xFF 0xD8, the JPEG start-of-image marker.
        byte[] jpeg = Base64.decode(photos[0], Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(1, lastAction().getInt("actionId"));
        assertTrue(lastAction().getBoolean("success"));
        run.finishCheck();
        assertTrue(run.check.isFinishing());
        // finishCheck ends the screen and returns an OK result to toCheck.
        assertTrue(Liveness.isActivityResultOk(run.toCheck));
    }

    /** the screen's shape picks a preview of this width, and the check passes on it */
    private void passesOnThePreviewOfWidth(int width) {
        run.openFff2();
        run.startCheck();
        // The chosen preview width is read back from the open camera's parameters.
        assertEquals(width, CameraInterface.getInstance().getCameraDevice().getParameters().getPreviewSize().width);
        run.faceThatTurns();
        assertEquals(3, run.base64Data().split(",").length);
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void onA4To3ScreenThe4To3PreviewPassesToo() {
        passesOnThePreviewOfWidth(Liveness.WIDTH_4_3);
    }

    @Test
    @Config(qualifiers = "w360dp-h450dp")
    public void aPreviewNarrowerThan4To3PassesToo() {
        // 450 / 360 = 1.25, narrower than 4:3, which picks the 5:4 width.
        passesOnThePreviewOfWidth(Liveness.WIDTH_5_4);
    }

    @Test
    public void aRestartedCheckEndsThePreviousWorker() {
        run.openFff2();
        run.startCheck();
        Liveness.feed(Liveness.frame(true, 0, 0));
        // The worker thread is read after the first frame; the restart plus one more frame must
        // end it.
        Thread first = ReflectionHelpers.getField(CameraInterface.getInstance(), "faceEyeThread");
        run.startCheck();
        Liveness.feed(Liveness.frame(true, 0, 0));
        Liveness.waitUntil(() -> first.getState() == Thread.State.TERMINATED);
    }

    @Test
    public void noFaceUntilTheWaitingTimeRunsOutFails() throws Exception {
        run.openFff2();
        // With a waiting time of 1, frames without a face are fed every 200 ms for up to 10 s
        // until base64Data is set. The result is an empty string and a timeout for action -1.
        LvingHelper.getInstance().setWaitingTime(1);
        run.startCheck();
        long end = System.currentTimeMillis() + 10000;
        while (run.base64Data() == null && System.currentTimeMillis() < end) {
            Liveness.feed(Liveness.frame(false, 0, 0));
            Thread.sleep(200);
            Liveness.idle();
        }
        assertEquals("", run.base64Data());
        assertEquals(-1, lastAction().getInt("actionId"));
        assertFalse(lastAction().getBoolean("success"));
        assertEquals("验证超时", lastAction().getString("errorMsg"));
    }

    @Test
    public void losingTheFaceDuringTheActionFails() throws Exception {
        run.openFff2();
        run.startCheck();
        // Four face frames start action 1 before the face is taken away.
        for (int i = 0; i < 4; i++) {
            Liveness.feed(Liveness.frame(true, 0, 0));
        }
        // a frame without a face counts only two seconds after the last face
        Thread.sleep(2100);
        // The faceless frame after the gap fails action 1 with the no-face message and leaves
        // base64Data empty.
        Liveness.feed(Liveness.frame(false, 0, 0));
        assertEquals("", run.base64Data());
        assertEquals(1, lastAction().getInt("actionId"));
        assertEquals("没有检测到人脸", lastAction().getString("errorMsg"));
    }

    @Test
    public void theBackButtonEndsTheCheck() throws Exception {
        run.openFff2();
        run.startCheck();
        Liveness.feed(Liveness.frame(true, 0, 0));
        Thread worker = ReflectionHelpers.getField(CameraInterface.getInstance(), "faceEyeThread");
        // The back button is reached by position: the first child of the first child of the
        // content's first child.
        android.view.ViewGroup title = (android.view.ViewGroup) ((android.view.ViewGroup) run.check.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) title.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(run.check.isFinishing());
        // the preview restarts on another camera before the screen is destroyed
        assertTrue(LvingHelper.getInstance().setCamera(0).getBoolean("success"));
        // Driving the controller through pause, stop and destroy is what must let the worker
        // thread terminate.
        run.checkController.pause().stop().destroy();
        Liveness.waitUntil(() -> worker.getState() == Thread.State.TERMINATED);
    }
}
