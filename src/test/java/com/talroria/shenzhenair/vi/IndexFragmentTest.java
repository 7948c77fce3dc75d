/*
 * Robolectric tests for the home tab's index fragment, each starting from App.freshProcess. Most
 * reach a TabActivity through home(), which leaves this device's credit prompt open; tests not
 * about that prompt dismiss it first. Helpers find a grid tile by its label, click a view and
 * return the activity it started, and register a fake launcher activity for a package. Another
 * builds a camera frame holding a QR code. The tests cover tile launches and their fallbacks,
 * search, the banner, QR sign-in, the VPN switch and service, the data-centre icon, the credit
 * prompt and the gold bank row.
 */
package com.talroria.shenzhenair.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.vo.DataCenter;
import com.talroria.sdp.vo.DeviceInfo;
import com.talroria.shenzhenair.App;
import com.talroria.shenzhenair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    private TabActivity tab;

    @Before
    public void freshProcess() {
        App.freshProcess();
    }

    /** Signs in and leaves the home tab with this device's credit prompt still open. */
    private void home() {
        tab = App.home();
        // Clears the intents started during startup so getNextStartedActivity returns only what a
        // later click starts.
        shadowOf(tab).clearNextStartedActivities();
    }

    private void dismissCreditPrompt() {
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * A tile's child 1 is its label; no match throws AssertionError.
     */
    private View tile(String name) {
        ViewGroup grid = tab.findViewById(R.id.index_res_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) grid.getChildAt(i);
            if (name.equals(((TextView) tile.getChildAt(1)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * Returns null when the click starts nothing, which the applet test asserts.
     */
    private Intent open(View view) {
        view.performClick();
        App.idle();
        return shadowOf(tab).getNextStartedActivity();
    }

    /**
     * Registers a launcher ResolveInfo for the MAIN/LAUNCHER intent limited to that package, with
     * activity name package + ".Main". A launcher query for that package then finds an activity as
     * if the app were installed.
     */
    private static void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
    }

    /**
     * Expects the WebView to be the first child of the content view; returns the URL it last
     * loaded.
     */
    private static String loadedUrl(Activity web) {
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void gridTilesOpenTheirLinks() {
        home();
        dismissCreditPrompt();
        ViewGroup grid = tab.findViewById(R.id.index_res_list);
        // Five tiles: four apps, with OA办公 fourth, then 全部应用, which opens AllResActivity.
        assertEquals(5, grid.getChildCount());
        assertEquals("OA办公", ((TextView) ((ViewGroup) grid.getChildAt(3)).getChildAt(1)).getText().toString());
        assertEquals(AllResActivity.class.getName(), open(tile("全部应用")).getComponent().getClassName());

        Intent inApp = open(tile("邮件"));
        // The tile's intent is fed to WebViewActivity, which must take the app name as title and
        // load its link.
        WebViewActivity web = App.start(WebViewActivity.class, inApp);
        assertEquals("邮件", web.getTitle().toString());
        assertEquals("https://mail.example.com", loadedUrl(web));

        // With open type "0" the same tile starts an ACTION_VIEW intent for its link instead of
        // the in-app web view.
        CommonUtils.setOpenType("0");
        Intent browser = open(tile("邮件"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://mail.example.com", browser.getDataString());
    }

    @Test
    public void packageAndAppletTilesLaunchOrFallBack() {
        home();
        dismissCreditPrompt();
        // Before the package is installed the tile falls back to viewing a link. After install()
        // it launches that package with extra openRlt "success".
        assertEquals("https://apps.example.com/szportal", open(tile("掌上深航(新）")).getDataString());
        install("org.zywx.wbpalmstar.widgetone.uexSZPortal");
        Intent launch = open(tile("掌上深航(新）"));
        assertEquals("org.zywx.wbpalmstar.widgetone.uexSZPortal", launch.getComponent().getPackageName());
        assertEquals("success", launch.getStringExtra("openRlt"));

        // Without the required app installed the applet tile starts nothing and shows a toast.
        // Once installed, it starts that package with the applet id as extra appletId.
        assertNull(open(tile("报销小程序")));
        assertEquals("未安装微信，无法打开小程序", App.toast());
        install("com.tencent.mm");
        Intent wechat = open(tile("报销小程序"));
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertEquals("gh_0123456789ab", wechat.getStringExtra("appletId"));
    }

    @Test
    public void searchListsMatchingAppsOfTheGroups() {
        home();
        dismissCreditPrompt();
        EditText search = tab.findViewById(R.id.index_all_res_et);
        // Tapping the search field swaps the body out for the search panel.
        search.performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.index_all_res_search).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.index_body).getVisibility());
        ListView results = tab.findViewById(R.id.index_all_res_lv);
        // Typing "OA" leaves one result showing OA办公's name and link.
        search.setText("OA");
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("OA办公", ((TextView) row.findViewById(R.id.item_search_name)).getText().toString());
        assertEquals("https://oa.example.com", ((TextView) row.findViewById(R.id.item_search_url)).getText().toString());
        search.setText("掌上");
        ImageView icon = results.getAdapter().getView(0, null, results).findViewById(R.id.item_search_iv);
        assertEquals(R.mipmap.zssh, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Empty text gives no results, not every app.
        search.setText("");
        assertEquals(0, results.getAdapter().getCount());
        search.setText("邮");
        row = results.getAdapter().getView(0, null, results);
        // A tapped result starts an activity whose resourceInfoStr extra is JSON holding the app's
        // link.
        row.performClick();
        assertEquals("https://mail.example.com", JSONObject.parseObject(shadowOf(tab).getNextStartedActivity()
                .getStringExtra("resourceInfoStr")).getString("link"));
        tab.findViewById(R.id.index_search_cel).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.index_body).getVisibility());
    }

    private ViewPager banner() {
        // The banner container's first child is its ViewPager.
        return (ViewPager) ((ViewGroup) tab.findViewById(R.id.index_banner)).getChildAt(0);
    }

    @Test
    public void theBannerTurnsItsPagesEveryPlayDelay() {
        home();
        // Two banner pages; after 2000 ms of main-looper time the pager has moved to page 1.
        assertEquals(2, banner().getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, banner().getCurrentItem());
    }

    @Test
    public void anEmptyBannerReplyShowsTheLocalPicture() {
        // The banners entry is set to an empty JSON array before home(), so the banner has one
        // page showing the local index_top_new picture.
        App.controllerState(state -> state.put("banners", new JSONArray()));
        home();
        assertEquals(1, banner().getAdapter().getCount());
        ImageView local = (ImageView) banner().getChildAt(0);
        assertEquals(R.mipmap.index_top_new, shadowOf(local.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void qrSignInFromTheCameraToTheConfirmation() throws Exception {
        home();
        dismissCreditPrompt();
        // The QR button asks for CAMERA. The test grants it and sends the permission result by
        // hand, after which the scan activity starts.
        tab.findViewById(R.id.index_qr).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(tab).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(tab.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab.onRequestPermissionsResult(shadowOf(tab).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        App.idle();
        Intent scan = shadowOf(tab).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = App.start(CaptureActivity.class, scan);
        // The preview size decides the frame length width*height*3/2; for 640×480 that is 460800
        // bytes. An all-zero frame holds no code, so capture keeps running.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(nv21("sdp-login-7f3a9c", size.width, size.height));
        assertTrue(capture.isFinishing());
        // The capture result is delivered to the tab by hand; the tab then starts the confirmation
        // activity with the scanned text as extra "token".
        shadowOf(tab).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        App.idle();

        Intent confirm = shadowOf(tab).getNextStartedActivity();
        assertEquals("sdp-login-7f3a9c", confirm.getStringExtra("token"));
        AuthConfirmActivity auth = App.start(AuthConfirmActivity.class, confirm);
        // Confirming shows 已确认登录 and finishes the confirmation screen.
        auth.findViewById(R.id.auth_confirm_sub).performClick();
        App.idle();
        assertEquals("已确认登录", App.toast());
        assertTrue(auth.isFinishing());

        // A second scan returning an empty qr_scan_result is rejected with 该二维码无效.
        tab.findViewById(R.id.index_qr).performClick();
        scan = shadowOf(tab).getNextStartedActivity();
        shadowOf(tab).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", ""));
        assertEquals("该二维码无效", App.toast());
    }

    /** a camera preview frame (NV21) showing the QR code of text */
    private static byte[] nv21(String text, int width, int height) throws Exception {
        // Fills the Y plane row by row and leaves the chroma bytes at the 0x80 preset (neutral).
        // The code is drawn as a height×height square at the left edge: 0 for a dark module, 0xFF
        // elsewhere, including columns x >= height. For 640×480 the Y plane is 307200 bytes and
        // the chroma tail 153600.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = x < height && code.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return frame;
    }

    @Test
    public void theVpnSwitchConnectsThroughConsentAndTheService() {
        home();
        dismissCreditPrompt();
        Switch conSwitch = tab.findViewById(R.id.index_con_switch);
        // Switching on as a user starts a consent intent. Answering it with RESULT_OK makes the
        // tab start SDPService.
        conSwitch.setPressed(true);
        conSwitch.setChecked(true);
        conSwitch.setPressed(false);
        App.idle();
        Intent consent = shadowOf(tab).getNextStartedActivity();
        shadowOf(tab).receiveResult(consent, Activity.RESULT_OK, null);
        // the system remembers the consent
        ShadowVpnService.setPrepareResult(null);
        Intent service = shadowOf(tab.getApplication()).getNextStartedService();
        assertEquals(SDPService.class.getName(), service.getComponent().getClassName());

        // Creating and starting the service with start id 1 brings the tab to 已连接 with the switch
        // on and the connect_0_gw icon. The data-centre list then shows each centre's name and its
        // status text.
        ServiceController<SDPService> vpn = Robolectric.buildService(SDPService.class, service).create().startCommand(0, 1);
        App.idle();
        TextView conText = tab.findViewById(R.id.index_con_text);
        assertEquals("已连接", conText.getText().toString());
        assertTrue(conSwitch.isChecked());
        ImageView centres = tab.findViewById(R.id.index_data_center_status_iv);
        assertEquals(R.mipmap.connect_0_gw, shadowOf(centres.getDrawable()).getCreatedFromResId());
        Activity centreList = App.start(ShowDataCenterActivity.class, open(tab.findViewById(R.id.index_data_center_tv)));
        ListView rows = (ListView) ((ViewGroup) centreList.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("深圳数据中心    已连接", rows.getAdapter().getItem(0));
        assertEquals("广州数据中心    未连接", rows.getAdapter().getItem(1));

        // Destroying the service shows a reconnect dialog, sets 未连接 and starts the service again.
        // Starting that one with start id 2 closes the dialog and shows 已连接.
        vpn.destroy();
        App.idle();
        AlertDialog reconnect = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reconnect.isShowing());
        assertEquals("未连接", conText.getText().toString());
        Intent again = shadowOf(tab.getApplication()).getNextStartedService();
        assertEquals(SDPService.class.getName(), again.getComponent().getClassName());
        Robolectric.buildService(SDPService.class, again).create().startCommand(0, 2);
        App.idle();
        assertFalse(reconnect.isShowing());
        assertEquals("已连接", conText.getText().toString());

        // After leaving and returning to the home tab the switch stays on but no longer takes
        // clicks.
        tab.rb_user.performClick();
        App.idle();
        tab.findViewById(R.id.rb_index).performClick();
        App.idle();
        assertFalse(conSwitch.isClickable());
        assertTrue(conSwitch.isChecked());
    }

    @Test
    public void theDataCentreIconCountsTheConnectedCentres() {
        home();
        IndexFragment index = (IndexFragment) tab.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        ImageView icon = tab.findViewById(R.id.index_data_center_status_iv);
        // Each case sets the centre statuses and calls showCenterStatus directly: {1,0} gives
        // connect_0_gw, {1,1} gives connect_1_gw, {0,0} gives connect_2_gw.
        int[][] statuses = {{1, 0}, {1, 1}, {0, 0}};
        int[] icons = {R.mipmap.connect_0_gw, R.mipmap.connect_1_gw, R.mipmap.connect_2_gw};
        for (int i = 0; i < statuses.length; i++) {
            List<DataCenter> centres = new ArrayList<>();
            for (int status : statuses[i]) {
                DataCenter centre = new DataCenter();
                centre.setStatus(status);
                centres.add(centre);
            }
            ExecutionMethod.getInstance().dataCenters = centres;
            index.showCenterStatus();
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void thisDevicesCreditPromptAppliesForTrust() {
        home();
        // The prompt titled 是否授信当前设备 opens on home. Accepting it and fetching the device list
        // again must show credit status 3 on the entry whose entity id is this device's uuid; if
        // no entry matches, nothing is asserted.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否授信当前设备", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("操作成功", App.toast());
        ControllerInterface.getDeviceList(CommonUtils.getUserInfo());
        for (DeviceInfo device : CommonUtils.getDeviceInfoList()) {
            if (device.getEntityid().equals(CommonUtils.getUuid())) {
                assertEquals(3, device.getCreditstatus());
            }
        }
    }

    @Test
    public void aCancelledCreditPromptIsNotShownAgain() {
        home();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling stores the alreadyCancelCredit parameter. After leaving and returning to the
        // home tab the latest dialog is still the same closed prompt, so no new one opened.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(CommonUtils.hasGlobalParameter("alreadyCancelCredit"));
        tab.rb_user.performClick();
        App.idle();
        tab.findViewById(R.id.rb_index).performClick();
        App.idle();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void theGoldBankDelayRowRenewsTheGrant() {
        home();
        dismissCreditPrompt();
        // The delay row is visible, and tapping its button changes goldBankExpireTime from its
        // starting value.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.index_gold_bank_delay_ll).getVisibility());
        tab.findViewById(R.id.index_gold_bank_delay_btn).performClick();
        App.idle();
        assertFalse("2026-12-31".equals(ExecutionMethod.getInstance().goldBankExpireTime));
    }
}
