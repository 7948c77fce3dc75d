/*
 * Gives tests a shared way to drive the app under Robolectric. freshProcess puts the controller
 * back on the sample file and clears the static screen flags, so each test starts like a new
 * launch; controllerState swaps in an edited temporary copy instead. start, signIn and homeScreen
 * build activities and then drain the main looper, so posted work has run before a test checks
 * anything. toast and code read back what the app showed or logged.
 */
package com.talroria.shenzhenair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.api.Controller;
import com.talroria.shenzhenair.vi.IndexFragment;
import com.talroria.shenzhenair.vi.LoginActivity;
import com.talroria.shenzhenair.vi.TabActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

/** The host's part for the app's tests: a fresh process, signing in, the main looper, toasts and codes. */
public final class App {
    private App() {
    }

    /**
     * Read once when the class loads, before any test replaces the property with a temporary copy.
     */
    private static final String SAMPLE = System.getProperty(Controller.FILE_PROPERTY);

    public static void freshProcess() {
        // Restores the sample path that an earlier controllerState call may have replaced, before
        // the controller is reset.
        System.setProperty(Controller.FILE_PROPERTY, SAMPLE);
        Controller.reset();
        // These static fields outlive any one activity, so they are set back to their first-launch
        // values.
        LoginActivity.isLogoutAct = false;
        LoginActivity.isFirstShow = true;
        IndexFragment.firstShow = true;
    }

    /** Runs the controller on a copy of the sample state that edit has changed. */
    public static void controllerState(Consumer<JSONObject> edit) {
        try {
            JSONObject state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SAMPLE)), StandardCharsets.UTF_8));
            // edit changes the parsed object in place; the sample file itself is never written.
            edit.accept(state);
            Path file = Files.createTempFile("controller", ".json");
            // The temporary copy is deleted when the JVM exits.
            file.toFile().deleteOnExit();
            Files.write(file, state.toJSONString().getBytes(StandardCharsets.UTF_8));
            System.setProperty(Controller.FILE_PROPERTY, file.toString());
            Controller.reset();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup moves the activity through create, start and resume; idle then runs the work those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static LoginActivity signIn(String username, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sub).performClick();
        idle();
        return login;
    }

    /** Signs in as zhangsan and opens the tab screen the way LoginActivity asks for it. */
    public static TabActivity home() {
        return homeScreen().get();
    }

    /** home(), with the controller that pauses and resumes the tab screen */
    public static ActivityController<TabActivity> homeScreen() {
        // The intent that LoginActivity started is replayed to build the tab screen, just as the
        // real app would open it.
        Intent next = shadowOf(signIn("zhangsan", "123456")).getNextStartedActivity();
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, next).setup();
        idle();
        return tabs;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the last second-factor code the controller "sent" */
    public static String code() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SDP");
        // Scans from newest to oldest, so the latest code wins.
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).type == Log.INFO && logs.get(i).msg.startsWith("code ")) {
                // Takes the six characters after the 'code ' prefix, so the message 'code 482913'
                // yields 482913.
                return logs.get(i).msg.substring(5, 11);
            }
        }
        throw new AssertionError("no code was sent");
    }
}
