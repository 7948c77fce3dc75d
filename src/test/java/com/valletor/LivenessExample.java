package com.valletor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * FFF2Activity's liveness check as a user runs it, with Robolectric as the host and ShadowCamera as
 * the front camera: preview frames made from pictures (a face in the middle, then the face turned)
 * go through the check, and the result JSON and the size of base64.data are printed.
 * Run: mvn -q test -Dtest=LivenessExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class LivenessExample {

    @Test
    public void checkAFaceThatTurns() {
        Liveness.freshProcess();
        Liveness run = new Liveness();
        run.openFff2();
        run.startCheck();
        run.faceThatTurns();
        run.finishCheck();
        System.out.println("result: " + ShadowToast.getTextOfLatestToast());
        System.out.println("base64.data: " + run.base64Data().length() + " characters, "
                + run.base64Data().split(",").length + " photos");
    }
}
