/*
 * Robolectric tests for the device management screen after signing in, covering row labels, the
 * bind switch and the credit-status flows. Helpers render rows through the activity's baseAdapter
 * and read the stored DeviceInfo list through CommonUtils, which shows the state an action leaves
 * behind. Other helpers click a button on the latest AlertDialog, fill and submit the
 * verification-code dialog, and flip a bind switch. Every dialog step works on whatever dialog
 * opened last, so each test's steps must run in the order the screen opens them.
 */
package com.talroria.shenzhenair.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.vo.DeviceInfo;
import com.talroria.shenzhenair.App;
import com.talroria.shenzhenair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagementActivityTest {
    private DeviceManagementActivity activity;

    @Before
    public void open() {
        App.freshProcess();
        App.signIn("zhangsan", "123456");
        activity = App.start(DeviceManagementActivity.class, null);
    }

    private View row(String name) {
        return row(name, null);
    }

    /**
     * Renders each position with the same reused view (null means a fresh one) and returns the
     * first row showing that name; no match throws AssertionError. Passing a recycled row checks
     * that getView resets every field it sets.
     */
    private View row(String name, View reused) {
        ListView list = activity.findViewById(R.id.device_manage_lv);
        for (int i = 0; i < activity.baseAdapter.getCount(); i++) {
            View row = activity.baseAdapter.getView(i, reused, list);
            if (name.equals(((TextView) row.findViewById(R.id.item_dev_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the stored device list rather than the row, so asserts see what the action saved.
     */
    private DeviceInfo device(String name) {
        for (DeviceInfo device : CommonUtils.getDeviceInfoList()) {
            if (name.equals(device.getName())) {
                return device;
            }
        }
        throw new AssertionError("no device " + name);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        App.idle();
    }

    private void enterCode(String code) {
        // Takes the root of the window holding the code field, so the submit button of that same
        // dialog is found.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.second_auth_code).getRootView();
        ((EditText) dialog.findViewById(R.id.second_auth_code)).setText(code);
        dialog.findViewById(R.id.second_auth_sub).performClick();
        App.idle();
    }

    /**
     * Pressed, toggled, then released, the way a finger would change the switch, unlike a plain
     * setChecked from binding.
     */
    private void tapBind(String name, boolean on) {
        Switch bind = row(name).findViewById(R.id.item_dev_bind);
        bind.setPressed(true);
        bind.setChecked(on);
        bind.setPressed(false);
    }

    @Test
    public void listsEachDeviceWithItsCreditLabel() {
        // Six devices, each credit label matching its status; 自助终端 has the label hidden.
        assertEquals(6, activity.baseAdapter.getCount());
        assertEquals("已授信", ((TextView) row("办公电脑").findViewById(R.id.item_dev_creditstatus)).getText().toString());
        assertEquals("授信", ((TextView) row("旧手机").findViewById(R.id.item_dev_creditstatus)).getText().toString());
        assertEquals("授信（需审批）", ((TextView) row("robolectric").findViewById(R.id.item_dev_creditstatus)).getText().toString());
        assertEquals("申请中（可取消）", ((TextView) row("笔记本").findViewById(R.id.item_dev_creditstatus)).getText().toString());
        assertEquals("不通过（可重新申请）", ((TextView) row("平板").findViewById(R.id.item_dev_creditstatus)).getText().toString());
        assertEquals(View.INVISIBLE, row("自助终端").findViewById(R.id.item_dev_creditstatus).getVisibility());
        // Reusing 自助终端's row, whose label is INVISIBLE, for 办公电脑 must make the label VISIBLE
        // again.
        assertEquals(View.VISIBLE, row("办公电脑", row("自助终端")).findViewById(R.id.item_dev_creditstatus).getVisibility());
        View pc = row("办公电脑");
        assertEquals("已上线", ((TextView) pc.findViewById(R.id.dev_list_offlinestate)).getText().toString());
        assertEquals("已下线", ((TextView) row("平板").findViewById(R.id.dev_list_offlinestate)).getText().toString());
        assertTrue(((Switch) pc.findViewById(R.id.item_dev_bind)).isChecked());
        // The online indicator only shows state and does not take clicks.
        assertFalse(pc.findViewById(R.id.item_dev_online).isClickable());
    }

    @Test
    public void bindingAnUntrustedDeviceNeedsTheRightCode() {
        // Binding an untrusted device first asks for confirmation, with the device name in the
        // title, then asks for a code.
        tapBind("旧手机", true);
        assertEquals("确认绑定设备：旧手机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // An empty code is refused with 请输入验证码 before any check against the issued code.
        enterCode("");
        assertEquals("请输入验证码", App.toast());
        // Picks a code sure to be wrong: if App.code() is 000000 it sends 111111, otherwise
        // 000000.
        enterCode("000000".equals(App.code()) ? "111111" : "000000");
        assertEquals("验证码错误", App.toast());
        enterCode(App.code());
        assertEquals("操作成功", App.toast());
        assertTrue(device("旧手机").isBind());
        // A correct code saves the binding and closes the code dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unbindingAndCancellingTheBindDialog() {
        // Cancelling leaves the switch checked when the row is rendered again; confirming the
        // second time saves the unbind.
        tapBind("办公电脑", false);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((Switch) row("办公电脑").findViewById(R.id.item_dev_bind)).isChecked());
        tapBind("办公电脑", false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(device("办公电脑").isBind());
    }

    @Test
    public void trustingWithACodeThenRevoking() {
        // Trusting 旧手机 goes status tap, confirm, then a code dialog titled 授信认证, and a correct
        // code saves status 4. Tapping the status again and confirming brings it back to 1 with no
        // code.
        row("旧手机").findViewById(R.id.item_dev_creditstatus).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.second_auth_title);
        assertEquals("授信认证", title.getText().toString());
        enterCode(App.code());
        assertEquals("操作成功", App.toast());
        assertEquals(4, device("旧手机").getCreditstatus());

        row("旧手机").findViewById(R.id.item_dev_creditstatus).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, device("旧手机").getCreditstatus());
    }

    @Test
    public void applyingWithAReasonThenCancelling() {
        // 平板's status tap opens an apply dialog with the device name and a reason field.
        // Submitting saves status 3; tapping again and confirming saves 2.
        row("平板").findViewById(R.id.item_dev_creditstatus).performClick();
        View apply = ShadowDialog.getLatestDialog().findViewById(R.id.apply_win_reason).getRootView();
        assertEquals("平板", ((TextView) apply.findViewById(R.id.apply_win_devname)).getText().toString());
        ((EditText) apply.findViewById(R.id.apply_win_reason)).setText("出差使用");
        apply.findViewById(R.id.apply_win_sub).performClick();
        App.idle();
        assertEquals("操作成功", App.toast());
        assertEquals(3, device("平板").getCreditstatus());

        row("平板").findViewById(R.id.item_dev_creditstatus).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, device("平板").getCreditstatus());
    }
}
