/*
 * Drives the "me" tab of TabActivity under Robolectric. The me helper signs in, marks the credit
 * prompt as dismissed, opens the tab and clears the intents started so far, so each test sees only
 * the intents its own clicks start. Small helpers press the newest alert dialog's buttons, click a
 * row and return the next started intent, or type a code into the second-factor dialog. Tests
 * cover the profile fields, an avatar fetched from a loopback HTTP server through Picasso, renewal
 * with and without a second factor, each gate of the fingerprint switch, cache clearing, logout,
 * the update offer, the links and the gold-bank rows. They also cover the red dots that
 * MessageData posts turn off. App.freshProcess runs before each test.
 */
package com.talroria.shenzhenair.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.shenzhenair.App;
import com.talroria.shenzhenair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    /**
     * Set by me and read by text, open and the tests; using any of them before me would
     * dereference null.
     */
    private TabActivity tab;

    @Before
    public void freshProcess() {
        App.freshProcess();
    }

    /** Signs in, shows the me tab and closes this device's credit prompt from the home tab. */
    private void me(String username, String password) {
        App.signIn(username, password);
        // Set before App.start so the flag is already in place when the tab is created.
        CommonUtils.setGlobalParameterStr("alreadyCancelCredit", "1");
        tab = App.start(TabActivity.class, null);
        tab.rb_user.performClick();
        App.idle();
        // Without this, open could return an intent started while the tab was being shown rather
        // than the one from its click.
        shadowOf(tab).clearNextStartedActivities();
    }

    private TextView text(int id) {
        return tab.findViewById(id);
    }

    /**
     * Clicks a button of the newest AlertDialog, such as DialogInterface.BUTTON_POSITIVE, so it
     * must follow whatever click shows that dialog.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        App.idle();
    }

    private Intent open(int id) {
        tab.findViewById(id).performClick();
        App.idle();
        return shadowOf(tab).getNextStartedActivity();
    }

    private void secondFactor(String code) {
        // Walks up from the code field to its root view so the submit button is looked up in the
        // same dialog's view tree.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.second_auth_code).getRootView();
        ((EditText) dialog.findViewById(R.id.second_auth_code)).setText(code);
        dialog.findViewById(R.id.second_auth_sub).performClick();
        App.idle();
    }

    @Test
    public void theProfileShowsTheUser() {
        me("zhangsan", "123456");
        assertEquals("zhangsan", text(R.id.fragment_user_name).getText().toString());
        assertEquals("13800138000", text(R.id.fragment_user_phone).getText().toString());
        // The expiry date, the visible renew button and a badge of 1 all come from the signed-in
        // user's data.
        assertEquals("2027-01-05", text(R.id.fragment_user_expiretime).getText().toString());
        assertEquals(R.mipmap.userimg1, shadowOf(tab.findViewById(R.id.fragment_user_image).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, text(R.id.fragment_user_expiretime_btn).getVisibility());
        assertEquals(1, tab.rb_user.getBadgeNumber());
    }

    @Test
    public void theAvatarLoadsThroughPicasso() throws Exception {
        // An 8x8 PNG is served; width 8 tells the downloaded bitmap apart from any placeholder.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";
            // Rewrites the first user's iconurl before sign-in so the profile points at this
            // server.
            App.controllerState(state -> state.getJSONArray("users").getJSONObject(0).put("iconurl", url));
            // Creating PicassoProvider gives Picasso the application context it needs, as app
            // startup would.
            Robolectric.buildContentProvider(PicassoProvider.class).create();
            me("zhangsan", "123456");
            ImageView avatar = tab.findViewById(R.id.fragment_user_image);
            // Waits for the download on background threads: up to 100 rounds of a 20 ms sleep plus
            // 250 ms of main-looper time, stopping once an 8-pixel-wide BitmapDrawable is shown.
            for (int i = 0; i < 100 && !(avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            assertEquals(8, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void extendingTheAccountWithASecondFactor() {
        me("zhangsan", "123456");
        tab.findViewById(R.id.fragment_user_expiretime_btn).performClick();
        App.idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.second_auth_title);
        assertEquals("增强认证", title.getText().toString());
        secondFactor("");
        assertEquals("请输入验证码", App.toast());
        // Picks a code that cannot match: if App.code() is "000000" it sends "111111", otherwise
        // "000000".
        secondFactor("000000".equals(App.code()) ? "111111" : "000000");
        assertEquals("验证码错误", App.toast());
        // A wrong code closes the dialog, so the renew button has to be clicked again for the
        // second try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tab.findViewById(R.id.fragment_user_expiretime_btn).performClick();
        App.idle();
        secondFactor(App.code());
        assertEquals("操作成功", App.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void extendingTheAccountWithoutAPhoneIsAtOnce() {
        // For lisi no second-factor dialog appears; the click renews at once, removes the badge
        // (-1), clears the expiring-soon flag and hides the button.
        me("lisi", "abcdef");
        tab.findViewById(R.id.fragment_user_expiretime_btn).performClick();
        App.idle();
        assertEquals("操作成功！", App.toast());
        assertEquals(-1, tab.rb_user.getBadgeNumber());
        assertFalse(CommonUtils.getUserInfo().isExpiringsoon());
        assertEquals(View.INVISIBLE, text(R.id.fragment_user_expiretime_btn).getVisibility());
    }

    /**
     * The switch is pressed while its checked state changes, so a listener that checks isPressed
     * treats this as a user toggle. The chosen dialog button is then clicked.
     */
    private void tapFingerprint(boolean on, int button) {
        Switch fingerprint = tab.findViewById(R.id.fragment_user_switch);
        fingerprint.setPressed(true);
        fingerprint.setChecked(on);
        fingerprint.setPressed(false);
        press(button);
    }

    @Test
    public void theFingerprintSwitchStoresTheFlagOnlyWhenEveryCheckPasses() {
        // Declaring the fingerprint feature lets the checks go past it to hardware, lock screen
        // and enrolled fingerprints.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        me("zhangsan", "123456");
        FingerprintManager fingerprints = tab.getSystemService(FingerprintManager.class);
        KeyguardManager keyguard = tab.getSystemService(KeyguardManager.class);

        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setIsHardwareDetected(false);
        // Each failing gate shows its own toast and leaves the stored switch flag null. The
        // following steps fix one more condition and press the positive button of the newest
        // dialog again without toggling the switch.
        tapFingerprint(true, DialogInterface.BUTTON_POSITIVE);
        assertEquals("您的手机不支持指纹功能", App.toast());
        assertNull(CommonUtils.getFingerPrintSwitch());

        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setIsHardwareDetected(true);
        shadowOf(keyguard).setIsKeyguardSecure(false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("您还未设置锁屏，请先设置锁屏并添加一个指纹", App.toast());
        // Without a secure lock screen the system settings app is started as well as the toast.
        assertEquals("com.android.settings", shadowOf(tab).getNextStartedActivity().getComponent().getPackageName());
        // a device without that settings page keeps the prompt alone
        shadowOf(tab.getApplication()).checkActivities(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("您还未设置锁屏，请先设置锁屏并添加一个指纹", App.toast());
        // Turned back off so later starts are not checked.
        shadowOf(tab.getApplication()).checkActivities(false);

        shadowOf(keyguard).setIsKeyguardSecure(true);
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setHasEnrolledFingerprints(false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("您至少需要在系统设置中添加一个指纹", App.toast());
        assertNull(CommonUtils.getFingerPrintSwitch());

        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).setHasEnrolledFingerprints(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // Only with hardware, a secure lock screen and an enrolled fingerprint is "1" stored.
        assertEquals("1", CommonUtils.getFingerPrintSwitch());

        // Turning the switch off and choosing the negative button puts it back on and keeps the
        // stored "1".
        tapFingerprint(false, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((Switch) tab.findViewById(R.id.fragment_user_switch)).isChecked());
        assertEquals("1", CommonUtils.getFingerPrintSwitch());
    }

    @Test
    public void withoutAFingerprintServiceTheSwitchSaysSo() {
        // With the fingerprint service itself unavailable, the switch gives the same no-support
        // toast and stores nothing.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        me("zhangsan", "123456");
        tapFingerprint(true, DialogInterface.BUTTON_POSITIVE);
        assertEquals("您的手机不支持指纹功能", App.toast());
        assertNull(CommonUtils.getFingerPrintSwitch());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        me("zhangsan", "123456");
        // The file sits in a subfolder, so clearing must remove nested content and not only
        // top-level files.
        File cached = new File(tab.getCacheDir(), "pages/page.html");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        tab.findViewById(R.id.fragment_clean_cache).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("操作成功！", App.toast());
    }

    @Test
    public void logoutReturnsToTheSignInForm() {
        me("zhangsan", "123456");
        tab.findViewById(R.id.fragment_user_loginout).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tab.isFinishing());
        assertTrue(LoginActivity.isLogoutAct);
        // Logout also sets LoginActivity.isLogoutAct and ExecutionMethod's LOGIN_OUT.
        assertTrue(ExecutionMethod.getInstance().LOGIN_OUT);
    }

    @Test
    public void aNewerPublishedVersionOffersTheUpdate() {
        me("zhangsan", "123456");
        // The exact label, trailing spaces included, shows version 1.0.0; the update row is
        // visible because the controller's published version differs by default.
        assertEquals("版本号：1.0.0    ", text(R.id.version_id).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.version_update).getVisibility());
        tab.findViewById(R.id.version_update).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the update starts an intent carrying QuickUpdate set to true.
        assertTrue(shadowOf(tab).getNextStartedActivity().getBooleanExtra("QuickUpdate", false));
    }

    @Test
    public void theSameVersionHidesTheUpdate() {
        // Making the published sHversion equal to the installed 1.0.0 hides the update row.
        App.controllerState(state -> state.getJSONObject("globalParameters").put("sHversion", "1.0.0"));
        me("zhangsan", "123456");
        assertEquals(View.INVISIBLE, text(R.id.version_update).getVisibility());
    }

    @Test
    public void eachLinkOpensItsScreen() {
        me("zhangsan", "123456");
        assertEquals(DeviceManagementActivity.class.getName(), open(R.id.fragment_user_device).getComponent().getClassName());
        assertEquals(UpdatePwdActivity.class.getName(), open(R.id.fragment_user_modifypwd).getComponent().getClassName());
        assertEquals(UserDetailsActivity.class.getName(), open(R.id.fragment_user_acct).getComponent().getClassName());
        // The protocol and privacy rows open screens told apart only by the "type" extra.
        assertEquals("user", open(R.id.fragment_user_protocol).getStringExtra("type"));
        assertEquals("private", open(R.id.fragment_private_policy).getStringExtra("type"));

        // Started directly with type "user"; the screen sets its title from that type.
        Activity agreement = App.start(PrivacyWebViewActivity.class,
                new Intent().putExtra("type", "user").putExtra("url", "http://127.0.0.1/agreement.html"));
        assertEquals("用户协议", agreement.getTitle().toString());

        // Each row's intent is fed to App.start so the opened screen receives its extras; the
        // appeal list then holds one entry from the controller state.
        Activity appeals = App.start(AppealApplyActivity.class, open(R.id.fragment_sp_account_appeal));
        assertEquals(1, ((ListView) ((ViewGroup) appeals.findViewById(android.R.id.content)).getChildAt(0)).getCount());
        Activity approvals = App.start(ApproveActivity.class, open(R.id.fragment_sp_goldbank));
        ListView applies = (ListView) ((ViewGroup) approvals.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(applies.getAdapter().getItem(0).toString().startsWith("王五"));

        Activity settings = App.start(SettingActivity.class, open(R.id.fragment_user_setting));
        ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("0", CommonUtils.getOpenType());
    }

    @Test
    public void goldBankRowsAndRenewalAreForGoldBankUsers() {
        me("zhangsan", "123456");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_sp_goldbank).getVisibility());
        // The renewal label carries the current gold-bank expiry; after confirming,
        // ExecutionMethod's goldBankExpireTime no longer equals it.
        assertEquals("金库续期（2026-12-31）", text(R.id.fragment_sp_goldbank_renewal_tv).getText().toString());
        tab.findViewById(R.id.fragment_sp_goldbank_renewal_ll).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotEquals("2026-12-31", ExecutionMethod.getInstance().goldBankExpireTime);
        assertTrue(App.toast().startsWith("金库续期成功"));
    }

    @Test
    public void otherUsersSeeNoGoldBankRows() {
        me("lisi", "abcdef");
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_sp_goldbank).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_sp_account_appeal).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.fragment_sp_goldbank_renewal_ll).getVisibility());
    }

    @Test
    public void redDotsFollowTheAppealAndApplyLists() {
        me("zhangsan", "123456");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_sp_ap_message_red).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_sp_message_red).getVisibility());
        // An empty applylist is posted under each of the two message ids; after idling, both dots
        // are invisible.
        MessageData.post(1029, "{\"applylist\":[]}");
        MessageData.post(1033, "{\"applylist\":[]}");
        App.idle();
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.fragment_sp_ap_message_red).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.fragment_sp_message_red).getVisibility());
    }
}
