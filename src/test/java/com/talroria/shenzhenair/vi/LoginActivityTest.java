/*
 * Robolectric tests for the sign-in screen. A good sign-in starts TabActivity, finishes the login
 * screen and keeps the user's info; a failed one shows the controller's reason and keeps none. A
 * stored session skips the form until the logout flag is set, and the QuickUpdate extra opens a
 * download link. The static flags isFirstShow and isLogoutAct are set before each App.start that
 * should see them.
 */
package com.talroria.shenzhenair.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talroria.sdp.util.CommonUtils;
import com.talroria.shenzhenair.App;
import com.talroria.shenzhenair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void freshProcess() {
        App.freshProcess();
    }

    @Test
    public void signInOpensTheTabsAndKeepsTheUser() {
        LoginActivity login = App.signIn("zhangsan", "123456");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("13800138000", CommonUtils.getUserInfo().getPhonenumber());
    }

    @Test
    public void aFailedSignInShowsTheControllersReason() {
        LoginActivity login = App.signIn("zhangsan", "nope");
        assertEquals("用户名或密码错误", App.toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in leaves no user stored.
        assertNull(CommonUtils.getUserInfo());
    }

    @Test
    public void aStoredSessionIsReusedUntilLogout() {
        shadowOf(App.signIn("zhangsan", "123456")).getNextStartedActivity();
        // With isFirstShow reset, a new login screen finds the stored session and goes straight to
        // TabActivity.
        LoginActivity.isFirstShow = true;
        LoginActivity again = App.start(LoginActivity.class, null);
        assertEquals(TabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // With isLogoutAct also set, nothing is started, the stored user is cleared and the
        // username form is shown.
        LoginActivity.isLogoutAct = true;
        LoginActivity.isFirstShow = true;
        LoginActivity afterLogout = App.start(LoginActivity.class, null);
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
        assertNull(CommonUtils.getUserInfo());
        assertNotNull(afterLogout.findViewById(R.id.login_username));
    }

    @Test
    public void quickUpdateOpensThePublishedDownloadAddress() {
        shadowOf(App.signIn("zhangsan", "123456")).getNextStartedActivity();
        LoginActivity.isLogoutAct = true;
        // The QuickUpdate extra makes the screen start an ACTION_VIEW intent for the published
        // download address.
        LoginActivity login = App.start(LoginActivity.class, new Intent().putExtra("QuickUpdate", true));
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://apps.example.com/sdp-portal.apk", download.getDataString());
    }
}
