package com.talroria.shenzhenair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import com.talroria.sdp.api.Controller;
import com.talroria.shenzhenair.vi.IndexFragment;
import com.talroria.shenzhenair.vi.LoginActivity;
import com.talroria.shenzhenair.vi.TabActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The host's part for the app's tests: a fresh process, signing in, the main looper, toasts and codes. */
public final class App {
    private App() {
    }

    public static void freshProcess() {
        Controller.reset();
        LoginActivity.isLogoutAct = false;
        LoginActivity.isFirstShow = true;
        IndexFragment.firstShow = true;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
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
        Intent next = shadowOf(signIn("zhangsan", "123456")).getNextStartedActivity();
        return start(TabActivity.class, next);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the last second-factor code the controller "sent" */
    public static String code() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SDP");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).type == Log.INFO && logs.get(i).msg.startsWith("code ")) {
                return logs.get(i).msg.substring(5, 11);
            }
        }
        throw new AssertionError("no code was sent");
    }
}
