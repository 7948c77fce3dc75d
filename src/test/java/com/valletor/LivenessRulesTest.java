/*
 * Runs the HJMatch engine directly on pictures from Liveness.picture, with no activity or camera.
 * Each test starts from freshProcess and an engine initialised from the app's model folder. Both
 * listeners append to one results list, so a test can check what was reported and in which order.
 * The tests cover which faces count inside a check rectangle, how far the eyes must move for
 * actions 1 and 2 to pass, a second licence initialisation, a face whose eyes are painted over,
 * and which photos CameraInterface keeps.
 */
package com.valletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valletor.face.FaceImage;
import com.valletor.match.HJMatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.valletor.camera.CameraInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules the check rests on: face range, action thresholds, photo ranking, and the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessRulesTest {
    /**
     * The whole 480x640 portrait picture, so this rectangle cuts no face drawn by
     * Liveness.picture.
     */
    private static final Rect WHOLE = new Rect(0, 0, 480, 640);
    /**
     * Detection results as "type:result:message" and living results as "living:result", in the
     * order the listeners are called.
     */
    private final List<String> results = new ArrayList<>();
    private HJMatch match;

    @Before
    public void engine() {
        Liveness.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        match = new HJMatch(app);
        // Initialisation must return 0 before any check; the model folder path is passed with a
        // trailing slash.
        assertEquals(0, match.InitHJData(new File(app.getFilesDir(), "model").getPath() + "/", null));
        match.setVoice(false);
        match.mDetectListener = new HJMatch.detectionListener() {
            @Override
            public void actionCallback(int type) {
            }

            @Override
            public void onResult(int type, boolean result, String message) {
                results.add(type + ":" + result + ":" + message);
            }
        };
        match.mLivingListener = (type, result, message) -> results.add("living:" + result);
    }

    @Test
    public void aFaceCrossingTheCheckRectIsDropped() {
        Bitmap face = Liveness.picture(true, 0, 0, 0);
        // The drawn oval spans x 130–350 and y 175–465, so this rectangle holds the whole face:
        // one face is counted, and action -1 is reported as true with an empty message.
        assertEquals(1, match.CheckLiving(face, -1, new Rect(96, 107, 384, 533)).faceNum);
        assertEquals("-1:true:", results.get(0));
        // With its left edge at 200 the rectangle cuts the oval, whose left edge is at 130, and
        // the face is not counted.
        assertEquals(0, match.CheckLiving(face, -1, new Rect(200, 107, 384, 533)).faceNum);
        // A picture of only the background has no face, even with no rectangle given.
        assertEquals(0, match.CheckLiving(Liveness.picture(false, 0, 0, 0), -1, null).faceNum);
    }

    @Test
    public void aTurnPassesFromFifteenDegreesOfYaw() {
        // The first frame is straight; with a half face width of 110 px, shift 0.2 puts the eyes
        // 22 px to the side and shift 0.3 puts them 33 px, and only the latter passes action 1.
        match.CheckLiving(Liveness.picture(true, 0, 0, 0), 1, WHOLE);
        match.CheckLiving(Liveness.picture(true, 0.2f, 0, 0), 1, WHOLE);
        assertTrue(results.toString(), results.isEmpty());
        match.CheckLiving(Liveness.picture(true, 0.3f, 0, 0), 1, WHOLE);
        // A pass calls the living listener before the detection listener.
        assertEquals("[living:true, 1:true:]", results.toString());
    }

    @Test
    public void aNodPassesFromEightDegreesOfPitch() {
        // In a straight face the eyes sit at y 291 (175 + 0.4 × 290); pitch 0.1 moves them 14.5 px
        // down, which is not enough, and 0.15 moves them 21.75 px, which passes action 2.
        match.CheckLiving(Liveness.picture(true, 0, 0, 0), 2, WHOLE);
        match.CheckLiving(Liveness.picture(true, 0, 0.1f, 0), 2, WHOLE);
        assertTrue(results.toString(), results.isEmpty());
        match.CheckLiving(Liveness.picture(true, 0, 0.15f, 0), 2, WHOLE);
        assertEquals("[living:true, 2:true:]", results.toString());

        // with the detection listener alone, a nod is still reported
        match.mLivingListener = null;
        results.clear();
        match.CheckLiving(Liveness.picture(true, 0, 0, 0), 2, WHOLE);
        match.CheckLiving(Liveness.picture(true, 0, 0.15f, 0), 2, WHOLE);
        assertEquals("[2:true:]", results.toString());
    }

    @Test
    public void theEngineCanBeInitialisedAgainAfterTheFirstInit() throws Exception {
        // The licence thread calls back off the test thread, so a thread-safe list collects the
        // codes.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        HJMatch.CallBack callBack = new HJMatch.CallBack() {
            @Override
            public void initComplete(int code) {
                codes.add(code);
            }

            @Override
            public void initError(String message) {
            }
        };
        for (int i = 1; i <= 2; i++) {
            // Each round starts a licence fetch and waits up to 20 s for its thread; a join that
            // times out does not fail, so the count check below is what catches a missing
            // callback.
            match.initHJMatch("app", "secret", "", callBack);
            ((Thread) ReflectionHelpers.getField(match, "getLicThread")).join(20000);
            // Each round must add exactly one initComplete call, so the second initialisation is
            // not skipped.
            assertEquals(i, codes.size());
        }
    }

    @Test
    public void aSkinBlobWithoutEyesIsNotLive() {
        // The plain drawn face is live, so the blob case below differs from a live face only in
        // its painted eyes.
        assertTrue(match.checkLiving(Liveness.picture(true, 0, 0, 0)));
        Bitmap blob = Liveness.picture(true, 0, 0, 0);
        // Rows 250–319 and columns 150–329 cover both eyes (centres at x 195 and 285, y 291,
        // radius 12) with the face's own skin colour.
        for (int y = 250; y < 320; y++) {
            for (int x = 150; x < 330; x++) {
                blob.setPixel(x, y, 0xFFE0AC8A);
            }
        }
        // YYLFaceModel is an inner class, so it is created from the engine's feImage instance; one
        // default model is passed for the one face checked.
        FaceImage.YYLFaceModel[] model = {match.feImage.new YYLFaceModel()};
        // Zero liveness, within 0.001, is expected for the eyeless blob.
        assertEquals(0f, match.checkLiving(blob, model, 1, WHOLE), 0.001f);
    }

    /** the confidences of the photos CameraInterface keeps */
    private static List<Float> kept(CameraInterface cameraInterface) {
        List<Float> confidences = new ArrayList<>();
        // bitmaps is private, so it is read by reflection; the returned list follows the order in
        // which CameraInterface holds the photos.
        List<CameraInterface.BestBitmapModel> models = ReflectionHelpers.getField(cameraInterface, "bitmaps");
        for (CameraInterface.BestBitmapModel model : models) {
            confidences.add(model.getFaceModel().getfConfidence());
        }
        return confidences;
    }

    @Test
    public void threePhotosAreKeptAndABetterOneReplacesTheWeakest() throws Exception {
        // The static engine is set before the singleton is fetched, so CameraInterface works with
        // this initialised engine.
        CameraInterface.hjMatch = match;
        CameraInterface cameraInterface = CameraInterface.getInstance();
        // setBestImg is private and takes the picture, a second bitmap and the check result; here
        // the second is an immutable copy of the same picture.
        Method setBestImg = CameraInterface.class.getDeclaredMethod("setBestImg", Bitmap.class, Bitmap.class, HJMatch.FeatResult.class);
        setBestImg.setAccessible(true);
        List<Float> offered = new ArrayList<>();
        // Holes of these sizes are cut in the lower face; the expectation below keeps holes 60, 40
        // and 0 in that order, so hole 90 is dropped for hole 0 and hole 110 never gets in.
        for (int hole : new int[]{60, 90, 40, 0, 110}) {
            Bitmap picture = Liveness.picture(true, 0, 0, hole);
            HJMatch.FeatResult result = match.CheckLiving(picture, -1, WHOLE);
            // Each offered confidence is recorded, so the kept list can be compared by value.
            offered.add(result.facePos[0].getfConfidence());
            setBestImg.invoke(cameraInterface, picture, picture.copy(Bitmap.Config.ARGB_8888, false), result);
        }
        assertEquals(List.of(offered.get(0), offered.get(2), offered.get(3)), kept(cameraInterface));
    }
}
