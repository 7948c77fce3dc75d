/*
 * Checks that UserDetailsActivity shows the signed-in user's name, phone and avatar resource, and
 * that its back button finishes it.
 */
package com.talroria.shenzhenair.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.talroria.shenzhenair.App;
import com.talroria.shenzhenair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

    @Test
    public void showsTheSignedInUser() {
        // Called inside the test because this class has no @Before.
        App.freshProcess();
        App.signIn("zhangsan", "123456");
        UserDetailsActivity activity = App.start(UserDetailsActivity.class, null);
        assertEquals("zhangsan", ((TextView) activity.findViewById(R.id.user_details_username)).getText().toString());
        assertEquals("13800138000", ((TextView) activity.findViewById(R.id.user_details_phone)).getText().toString());
        // getCreatedFromResId tells which resource the background drawable was built from.
        assertEquals(R.mipmap.userimg1, shadowOf(activity.findViewById(R.id.user_details_acctimage).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.user_details_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
