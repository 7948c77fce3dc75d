/*
 * Checks LvingHelper as a settings front for CameraInterface: after each call the test reads what
 * the CameraInterface singleton now holds, through its getters or, for the action list, its
 * private mTypeGroup field. Each test starts from Liveness.freshProcess, so the singletons are
 * cleared and the two cameras exist.
 */
package com.valletor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valletor.socialface.LvingHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.valletor.camera.CameraInterface;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LvingHelperTest {
    private final LvingHelper helper = LvingHelper.getInstance();

    @Before
    public void freshProcess() {
        Liveness.freshProcess();
    }

    private static int[] actions() {
        // The chosen action types, or null when none are set.
        return ReflectionHelpers.getField(CameraInterface.getInstance(), "mTypeGroup");
    }

    @Test
    public void actionsAreSetChosenAtRandomOrSilent() {
        assertEquals(3, helper.getActions().length());
        assertEquals("摇头", helper.getActions().optJSONObject(0).optString("describe"));
        // The given actions are stored in the order given, not sorted.
        helper.setActions(new Integer[]{2, 1});
        assertArrayEquals(new int[]{2, 1}, actions());

        // With 1 as the first argument, one action is picked, with a type from 1 to 3, and the
        // given 0 does not end up in it.
        helper.startLive(1, new Integer[]{0}, true, true, null);
        assertEquals(1, actions().length);
        assertTrue(actions()[0] >= 1 && actions()[0] <= 3);

        // This overload, given 5, is expected to yield actions covering all of types 1, 2 and 3,
        // beyond the given 1 and 2.
        helper.startLive(0, new Integer[]{1, 2}, true, true, 5, null);
        Set<Integer> random = new HashSet<>();
        for (int action : actions()) {
            random.add(action);
        }
        assertEquals(Set.of(1, 2, 3), random);

        // Passing null clears the actions rather than keeping the last ones.
        helper.setActions(null);
        assertNull(actions());
    }

    @Test
    public void camerasTimesAndImageSize() throws Exception {
        JSONArray cameras = helper.getCameraList();
        // The ids match the two cameras that freshProcess registers.
        assertEquals("[0,1]", cameras.toString());
        assertTrue(helper.setCamera(0).getBoolean("success"));
        assertEquals(0, CameraInterface.getInstance().getCameraId());
        helper.showSwitchCamera(false);
        assertTrue(!CameraInterface.getInstance().isShowSwitchCamera());

        helper.setWaitingTime(5);
        helper.setTime(7);
        helper.setResultShowTime(3);
        assertEquals(5, CameraInterface.getInstance().getWaitingTime());
        assertEquals(7, CameraInterface.getInstance().getTime());
        assertEquals(3, CameraInterface.getInstance().getResultShowTime());
        helper.setImageMaxSize(50);
        assertEquals(50, helper.getImageMaxSize());
        // The 80 passed here comes back as the confidence field.
        helper.initHjLiving("app", "secret", "http://127.0.0.1:8555", 80, 20);
        assertEquals(80, helper.confidence);
        // Only a non-empty version string is required.
        assertNotEquals("", helper.getVersionInfo().getString("version"));
    }
}
