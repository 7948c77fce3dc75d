/*
 * Exercises the password-change screen under Robolectric: each test starts from App.freshProcess,
 * signs a user in through App, starts UpdatePwdActivity, drives its three fields and submit button
 * through submit, then reads the latest toast and whether the activity is finishing. One test
 * walks the validation messages in the order the screen checks them, then proves the change was
 * stored by signing in again. The other follows a user whose sign-in leads to this screen and from
 * there back to LoginActivity.
 */
package com.talroria.shenzhenair.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talroria.shenzhenair.App;
import com.talroria.shenzhenair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

    @Before
    public void freshProcess() {
        App.freshProcess();
    }

    /**
     * Sets all three fields on every call, so values left by an earlier call never leak into the
     * next one. It idles after the click so the toast that submit produced can be read.
     */
    private static void submit(UpdatePwdActivity activity, String oldpwd, String newpwd, String confirmpwd) {
        ((EditText) activity.findViewById(R.id.update_pwd_oldpwd)).setText(oldpwd);
        ((EditText) activity.findViewById(R.id.update_pwd_newpwd)).setText(newpwd);
        ((EditText) activity.findViewById(R.id.update_pwd_confirmpwd)).setText(confirmpwd);
        activity.findViewById(R.id.update_pwd_sub).performClick();
        App.idle();
    }

    @Test
    public void checksEachFieldInOrderThenTheOldPassword() {
        App.signIn("zhangsan", "123456");
        UpdatePwdActivity activity = App.start(UpdatePwdActivity.class, null);
        submit(activity, "", "", "");
        assertEquals("原始密码不能为空", App.toast());
        submit(activity, "123456", "", "");
        assertEquals("新密码不能为空", App.toast());
        submit(activity, "123456", "654321", "");
        assertEquals("确认密码不能为空", App.toast());
        submit(activity, "123456", "654321", "654322");
        assertEquals("新密码和确认密码不一致", App.toast());
        // The old password is only compared once the empty checks and the new/confirm match pass.
        // A wrong one leaves the screen open.
        submit(activity, "wrong", "654321", "654321");
        assertEquals("原始密码错误", App.toast());
        assertFalse(activity.isFinishing());
        submit(activity, "123456", "654321", "654321");
        assertEquals("修改成功", App.toast());
        assertTrue(activity.isFinishing());

        // The old password must now be refused and the new one must reach TabActivity, which shows
        // the change reached the stored account and not just the screen.
        App.signIn("zhangsan", "123456");
        assertEquals("用户名或密码错误", App.toast());
        Intent next = shadowOf(App.signIn("zhangsan", "654321")).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPasswordThatMustChangeLeadsBackToSignIn() {
        // For lisi, sign-in starts UpdatePwdActivity instead of TabActivity. That same intent is
        // handed to App.start so the screen gets whatever sign-in put in it, and a successful
        // change then leads to LoginActivity.
        Intent next = shadowOf(App.signIn("lisi", "abcdef")).getNextStartedActivity();
        assertEquals(UpdatePwdActivity.class.getName(), next.getComponent().getClassName());
        UpdatePwdActivity activity = App.start(UpdatePwdActivity.class, next);
        submit(activity, "abcdef", "newpass", "newpass");
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
