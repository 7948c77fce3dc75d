/*
 * Runs the home tab of the SDP client: it inflates the page once, and on every onResume it rebinds
 * its listeners and asks the controller for resources, resource groups, the banner slideshow and a
 * keep-alive. Replies come back through MessageData's app listener as numeric codes. Some codes
 * update the connection switch and label directly, while banner, grid and toast work is re-posted
 * to the fragment's own handler as codes 1 to 4. Resource replies fill a tile grid, and group
 * replies fill allData, which the search box filters. Code 1000 asks for VPN consent, then starts
 * SDPService through onActivityResult.
 */
package com.talroria.shenzhenair.vi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talroria.sdp.api.ControllerApi;
import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.listener.SDPListener;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.vo.CommonResult;
import com.talroria.sdp.vo.DataCenter;
import com.talroria.sdp.vo.DeviceInfo;
import com.talroria.sdp.vo.ResourceInfo;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.commonView.FixGridLayout;
import com.talroria.shenzhenair.util.SdpUtils;
import com.talroria.shenzhenair.util.ViewHolder;
import com.talroria.shenzhenair.util.allres.FunctionItem;
import com.talroria.shenzhenair.util.allres.SFUtils;
import com.talroria.shenzhenair.util.allres.TabItem;
import com.talroria.shenzhenair.vo.DataBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.activity.CaptureActivity;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;

/**
 * The host must be a TabActivity, because initData uses tabActivity without a null check.
 */
public class IndexFragment extends Fragment {

    private static String TAG = "IndexFragment";
    private View view;
    private RollPagerView rollPagerView;
    private FixGridLayout index_res_list;
    /**
     * JSON of the latest code-2001 resource payload. A 2021 group reply sorts these resources into
     * groups, so the groups stay empty until a 2001 reply has arrived.
     */
    private String resStr = "";
    /**
     * Static, so every instance shares it. Code 1000 sets it to true before the consent screen, so
     * the next onResume skips its not-connected check once and then sets it back to false.
     */
    public static boolean firstShow = true;
    /**
     * Width of the default display in pixels, read in initData. Grid cells and tiles are sized as
     * fractions of it.
     */
    private int width;

    /**
     * Collects the payload chunks of a logo reply in getLogo until the final chunk arrives. It is
     * then parsed and replaced with an empty buffer.
     */
    private StringBuffer alllogo = new StringBuffer("");
    private ImageView imageView;
    private List<DeviceInfo> deviceInfos;
    private Dialog dialog;
    private TabActivity tabActivity;
    private Switch index_con_switch;
    private TextView index_con_text;
    private ImageView index_data_center_status_iv;
    /**
     * Request code for the QR scanner activity. The VPN consent screen and the camera permission
     * request both use 0 instead.
     */
    private int REQUEST_CODE = 1;
    /**
     * Activity.RESULT_OK, which the VPN consent screen answers with. The 1000 branch passes this
     * same field when it calls onActivityResult directly, so both paths start the service.
     */
    private int RESULT_OK = Activity.RESULT_OK;

    private TextView index_search_cel;
    private EditText index_all_res_et;

    private LinearLayout index_all_res_search;
    private ListView index_all_res_lv;
    /**
     * Rebuilt on every change to the search text; searchData's adapter reads it.
     */
    private List<FunctionItem> searchDatas;
    /**
     * Flattened resource list taken from sfUtils after a 2021 group reply. It is null until then,
     * and while it is null the search finds nothing.
     */
    private List<FunctionItem> allData;
    private LayoutInflater inflater;

    private SFUtils sfUtils;
    private LinearLayout index_body;
    private LinearLayout index_data_center_status_ll;

    private LinearLayout index_gold_bank_delay_ll;
    private Button index_gold_bank_delay_btn;
    /**
     * Non-cancelable notice shown on code 9999 and dismissed on code 1017.
     */
    private AlertDialog reconnectDialog;
    private TextView index_data_center_tv;

    private String scanResult;
    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructed the fragment. The app listener forwards view work here by code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Code 1 carries the resource JSON. An empty payload is ignored, so the grid
                    // is left as it is.
                    if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                        break;
                    }
                    //显示view区域
                    showDataView(msg.obj.toString());
                    break;
                case 2:
                    //显示banner区域
                    List<Map> combanners = JSONObject.parseArray(msg.obj.toString(), Map.class);
                    List<DataBean> bannerData = new ArrayList<DataBean>();
                    for (Map comres : combanners) {
                        bannerData.add(new DataBean(comres.get("image").toString().split(",")[1], 1, comres.get("resurl").toString()));
                    }
                    rollPagerView.setHintView(new ColorPointHintView(getContext(), Color.GRAY, Color.WHITE));
                    // Banners auto-play with a 2000 ms delay and no page animation.
                    rollPagerView.setPlayDelay(2000);
                    rollPagerView.setAnimationDurtion(0);
                    rollPagerView.setAdapter(new OurAdapter(bannerData));
                    rollPagerView.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                        }
                    });
                    break;
                case 3:
                    // Code 3 is the fallback when no banner data came: a single bundled image with
                    // no link.
                    List<DataBean> localBannerData = new ArrayList<DataBean>();
                    localBannerData.add(new DataBean(R.mipmap.index_top_new, "null", 0));
                    rollPagerView.setHintView(new ColorPointHintView(getContext(), Color.GRAY, Color.WHITE));
                    rollPagerView.setPlayDelay(2000);
                    rollPagerView.setAnimationDurtion(0);
                    rollPagerView.setAdapter(new OurAdapter(localBannerData));
                    rollPagerView.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                        }
                    });
                    break;
                case 4:
                    if (msg.obj != null) {
                        CommonUtils.showToast(msg.obj.toString());
                    }
                    break;
                case 9:
                    if (msg.obj != null) {
                        CommonUtils.showToast(msg.obj.toString());
                        // Code 9 shows its message and then closes the SDP session through
                        // UdpV2Auth.
                        UdpV2Auth.closeSdp();
                    }
                    break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in the field, so whatever initData set on its
        // children survives when the fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_index, container, false);
        }
        // 缓存的view需要判断是否已经被加入parent， 如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        this.inflater = LayoutInflater.from(getActivity());
        // A new reconnect dialog is built on each onCreateView, bound to the current activity.
        reconnectDialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.about)
                .setTitle("提示")
                .setMessage("VPN断连，重连中.....")
                .setCancelable(false)
                .create();
        //更新绑定设备信息到缓存
        initDeviceBind();
        return view;
    }

    /**
     * 初始化设备绑定信息
     */
    private void initDeviceBind() {
        UserInfo userInfo = CommonUtils.getUserInfo();

        try {
            // Clears the cached device list before requesting it again, so readers of CommonUtils
            // don't keep seeing the old list. A failure here is only printed, and onCreateView
            // still returns the view.
            CommonUtils.setDeviceInfoInfoList(null);
            ControllerInterface.getDeviceList(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(CommonUtils.getDeviceInfoList());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK is the VPN consent reply, or the direct call made from
        // code 1000. isRunning is set before the service is started.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            SDPConstants.isRunning = true;
            Intent intent = new Intent(getContext(), SDPService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }

        // Any scanner result that carries data is handled here. A scan that returns no data is
        // ignored.
        if (requestCode == REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            scanResult = bundle.getString("qr_scan_result");
            /**
             * 处理扫描结果
             */
            if (TextUtils.isEmpty(scanResult)) {
                CommonUtils.showToast("该二维码无效");
            } else {
                LogUtils.d("TAG", "scanResult---:" + scanResult);
                // The scan text is stored in ExecutionMethod before the request is sent, so that
                // code 2009 can later pass it as the token to AuthConfirmActivity.
                ExecutionMethod.getInstance().setScanResult(scanResult);
                //解析数据
                ControllerInterface.scanqrcode(scanResult, 1);
            }
        }
    }

    /**
     * Shows a full-width dialog pinned to the top of the window that explains a permission
     * request. copyFrom keeps the dialog's other window attributes, so only width, height and
     * gravity change. The dialog is kept in the field so onRequestPermissionsResult can dismiss
     * it.
     */
    private void initDialog(String title, String msg) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.overlay_layout);
        ((TextView) dialog.findViewById(R.id.overlay_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.overlay_desc)).setText(msg);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * onResume calls this on every resume. Each call rebinds all click, text and app listeners and
     * re-sends the resource, group, keep-alive and slideshow requests.
     */
    public void initData() {
        sfUtils = new SFUtils(getActivity());
        imageView = view.findViewById(R.id.index_qr);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist from API 23 (M).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    // Without camera permission, the click asks for it with request code 0 and
                    // shows the explanation dialog at the same time; onRequestPermissionsResult
                    // starts the scanner once it is granted. On releases before API 23 the click
                    // starts nothing.
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.CAMERA
                        }, 0);
                        String title = "使用摄像头说明";
                        String message = "用于扫描二维码";
                        initDialog(title, message);
                    } else {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }
        });

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getWidth returns pixels. For example, a width of 1080 gives grid cells 270 wide and 360
        // tall, and four cells per row.
        width = display.getWidth();

        index_res_list = view.findViewById(R.id.index_res_list);

        // The grid is emptied here and refilled only when code 1 reaches showDataView, which
        // appends the tiles.
        index_res_list.removeAllViews();
        index_res_list.setmCellHeight(width / 3);
        index_res_list.setmCellWidth(width / 4);
        index_res_list.setNum(4);

        UserInfo userInfo = CommonUtils.getUserInfo();

        index_con_text = view.findViewById(R.id.index_con_text);
        index_con_switch = view.findViewById(R.id.index_con_switch);
        // tabActivity is set only in onAttach, and only when the host is a TabActivity.
        tabActivity.setupConState(index_con_text, index_con_switch);

        rollPagerView = view.findViewById(R.id.index_banner);

        index_all_res_et = view.findViewById(R.id.index_all_res_et);
        index_data_center_status_ll = view.findViewById(R.id.index_data_center_status_ll);

        // Tapping the search box swaps the page body for the search list. It also hides the QR
        // icon and the data-center row, shows the cancel text and opens the keyboard.
        index_all_res_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index_body.setVisibility(View.GONE);
                index_all_res_search.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                index_search_cel.setVisibility(View.VISIBLE);

                index_data_center_status_ll.setVisibility(View.GONE);

                index_all_res_et.setFocusableInTouchMode(true);
                index_all_res_et.requestFocus();
                index_all_res_et.requestFocusFromTouch();
                CommonUtils.showKeyboard(getContext(), index_all_res_et);
            }
        });

        index_all_res_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Matching uses indexOf on the item name, so it is a case-sensitive substring
                // test: "Mail" finds "WebMail" but not "webmail". An empty box, or allData still
                // null or empty, leaves the list empty.
                String searchStr = index_all_res_et.getText().toString();
                searchDatas = new ArrayList<>();
                if (!TextUtils.isEmpty(searchStr) && allData != null && allData.size() > 0) {
                    for (FunctionItem item : allData) {
                        if (item.name.indexOf(searchStr) > -1) {
                            searchDatas.add(item);
                        }
                    }
                }
                LogUtils.d("AIS-SDP", "searchDatas---:" + JSONObject.toJSONString(searchDatas));
                // A new adapter is set on every keystroke; the old one is not refreshed.
                searchData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        index_search_cel = view.findViewById(R.id.index_search_cel);
        // Cancel restores the page body. Clearing the text fires onTextChanged, which empties
        // searchDatas.
        index_search_cel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.VISIBLE);
                index_search_cel.setVisibility(View.GONE);
                index_all_res_et.setText("");

                index_body.setVisibility(View.VISIBLE);
                index_all_res_search.setVisibility(View.GONE);

                index_data_center_status_ll.setVisibility(View.VISIBLE);

                CommonUtils.closeKeyboard(getContext(), index_all_res_et);
            }
        });

        // These lookups run after the listeners above are attached. That works because those
        // listeners only read these fields when a click happens.
        index_body = view.findViewById(R.id.index_body);
        index_all_res_search = view.findViewById(R.id.index_all_res_search);
        index_all_res_lv = view.findViewById(R.id.index_all_res_lv);

        index_gold_bank_delay_ll = view.findViewById(R.id.index_gold_bank_delay_ll);
        index_gold_bank_delay_btn = view.findViewById(R.id.index_gold_bank_delay_btn);

        index_data_center_tv = view.findViewById(R.id.index_data_center_tv);
        index_data_center_tv.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ShowDataCenterActivity.class);
            startActivity(intent);
        });

        index_data_center_status_iv = view.findViewById(R.id.index_data_center_status_iv);

        // Replaces the app-wide listener on each initData call, and the SDP layer delivers its
        // reply codes here. Some branches touch views directly, while banner, grid and toast work
        // goes through handler.
        MessageData.setAppListener(new MessageData.HandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                LogUtils.d("AIS-SDP", "what--22222222--" + what);
                Message otherMsg = new Message();
                switch (what) {
                    case 1000://连接数据中心返回
                        // Outside SOCKS mode, a reply with a payload starts the VPN path. In SOCKS
                        // mode only the switch and label are set to connected.
                        if (!ExecutionMethod.getInstance().isSocks()) {
                            ExecutionMethod.getInstance().isSpareAuth = false;
                            if (msg.obj != null) {
                                // With firstShow set, the onResume that follows the consent screen
                                // won't mark the page as not connected while the VPN is starting.
                                firstShow = true;
                                Intent intent = VpnService.prepare(getContext());
                                // VpnService.prepare returns null when the app already holds VPN
                                // consent. In that case the consent screen is skipped and
                                // onActivityResult is called directly.
                                if (intent != null) {
                                    startActivityForResult(intent, 0);
                                } else {
                                    onActivityResult(0, RESULT_OK, null);
                                }
                            }
                        } else {
                            index_con_switch.setChecked(true);
                            index_con_text.setText("已连接");
                        }
                        break;
                    case 2001:
                        if (msg.obj != null) {
                            // Keeps the resource JSON for a later 2021 group reply, then the grid
                            // is drawn through handler code 1.
                            resStr = msg.obj.toString();
                            otherMsg.what = 1;
                            otherMsg.obj = msg.obj;
                            handler.sendMessage(otherMsg);
                        }
                        break;

                    case 2016:
                        // The payload is cast straight to boolean. In both cases the switch is
                        // made non-clickable; only the checked state and the label differ.
                        boolean gwstatus = (boolean) msg.obj;
                        LogUtils.e("AIS-SDP", "gwstatus-----:" + gwstatus);
                        if (gwstatus) {
                            index_con_switch.setChecked(true);
                            index_con_switch.setClickable(false);
                            index_con_text.setText("已连接");
                        } else {
                            index_con_switch.setChecked(false);
                            index_con_switch.setClickable(false);
                            index_con_text.setText("未连接");
                        }
                        break;
                    case 2022:
                        // Banner data, when present, goes to handler code 2. An empty or missing
                        // payload falls back to the bundled banner through code 3, as code 2023
                        // does.
                        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                            otherMsg.what = 2;
                            otherMsg.obj = msg.obj;
                        } else {
                            otherMsg.what = 3;
                        }
                        handler.sendMessage(otherMsg);
                        break;
                    case 2023:
                        otherMsg.what = 3;
                        handler.sendMessage(otherMsg);
                        break;
                    case 2009://扫码请认证
                        //跳转到码令认证的确认页面
                        Intent confirmIntent = new Intent();
                        confirmIntent.setClass(getActivity(), AuthConfirmActivity.class);
                        confirmIntent.putExtra("token", ExecutionMethod.getInstance().getScanResult());
                        startActivity(confirmIntent);
                        break;
                    case 1017:
                        // Connection established. The TabActivity's own switch and label are
                        // updated only when a host was attached. A package waiting in
                        // openPackageName is launched with openRlt=success, the reconnect notice
                        // is closed and the center icon is refreshed.
                        ExecutionMethod.getInstance().isSpareAuth = false;

                        if (tabActivity != null) {
                            tabActivity.tab_con_text.setText("已连接");

                            tabActivity.tab_con_switch.setChecked(true);
                        }

                        if (!TextUtils.isEmpty(ExecutionMethod.getInstance().openPackageName)) {
                            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(ExecutionMethod.getInstance().openPackageName);
                            if (launchIntent == null) {
                                LogUtils.e("操作有误", "包名为空");
                            } else {
                                launchIntent.putExtra("openRlt", "success");
                                startActivity(launchIntent);
                            }
                        }

                        if (reconnectDialog != null && reconnectDialog.isShowing()) {
                            reconnectDialog.dismiss();
                        }

                        showCenterStatus();
                        break;
                    case 2025://扫码认证成功
                        otherMsg.what = 6;
                        otherMsg.obj = msg.obj;
                        CommonUtils.showToast("操作成功");
                        break;
                    case 9999:
                        // Connection lost. The non-cancelable notice stays up until a 1017 reply
                        // dismisses it.
                        reconnectDialog.show();

                        index_con_switch.setChecked(false);
                        index_con_text.setText("未连接");

                        ExecutionMethod.getInstance().LOGIN_OUT = false;
                        break;
                    case 2004:

                        if (msg.obj != null) {
                            otherMsg.what = 1;
                            otherMsg.obj = msg.obj;
                            // Code 2004 carries the device list as JSON. Only the entry whose
                            // entityid equals this device's uuid is considered.
                            deviceInfos = JSONObject.parseArray(otherMsg.obj.toString(), DeviceInfo.class);
                            String uuid = CommonUtils.getUuid();
                            if (deviceInfos != null && deviceInfos.size() > 0) {
                                for (DeviceInfo deviceInfo : deviceInfos) {
                                    if (deviceInfo.getEntityid().equals(uuid)) {
                                        // The credit prompt is skipped after the user once chose
                                        // cancel, because that choice stores alreadyCancelCredit.
                                        // It is also skipped for a device whose credit status is
                                        // 4.
                                        if (!CommonUtils.hasGlobalParameter("alreadyCancelCredit")) {
                                            System.out.println("deviceInfo---:" + JSON.toJSONString(deviceInfo));
                                            if (deviceInfo.getCreditstatus() != 4) {
                                                new AlertDialog.Builder(getActivity()).setTitle("是否授信当前设备")
                                                        .setMessage("注意：点击授信该设备后，该帐号在此设备上登录将不再需要短信/钉钉验证码，请谨慎操作。")
                                                        .setPositiveButton("授信该设备", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                ControllerInterfaceV2.getInstance().creditdevice(1, deviceInfo.getEntityid(), "");
                                                            }
                                                        }).setNegativeButton("取消授信", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        CommonUtils.setGlobalParameterStr("alreadyCancelCredit", "1");
                                                    }
                                                }).create().show();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case 2021:
                        if (msg.obj != null) {
                            //资源分组返回值
                            List<Map> resGroups = JSONObject.parseArray(msg.obj.toString(), Map.class);
                            LogUtils.d("AIS-SDP", "resGroups----:" + msg.obj.toString());
                            //资源分组
                            List<ResourceInfo> listRes = new ArrayList();
                            if (resStr != null) {
                                listRes = JSONObject.parseArray(resStr, ResourceInfo.class);
                            }

                            List<TabItem> tabItems = new ArrayList<>();
                            TabItem tab;
                            for (Map map : resGroups) {
                                ArrayList<FunctionItem> functionList = new ArrayList<>();
                                String groupId = map.get("groupid").toString();
                                String groupName = map.get("groupname").toString();
                                // A resource whose groupid matches no group ends up in no tab.
                                if (listRes != null && listRes.size() > 0) {
                                    for (ResourceInfo item : listRes) {
                                        //资源区域
                                        if (groupId.equals(item.getGroupid())) {
                                            String resName = item.getName();
                                            String icon = item.getIcon();
                                            // The name is compared exactly, including its
                                            // half-width opening bracket and full-width closing
                                            // bracket. A match gets the icon #zssh, as in
                                            // showDataView.
                                            if (StringUtils.equals("掌上深航(新）", resName)) {
                                                icon = "#zssh";
                                            }

                                            String resid = item.getResid();
                                            // A resource is common when it is common or
                                            // system-common. showDataView uses the same test to
                                            // decide which resources get a tile.
                                            boolean isCommon = item.isCommon() || item.isSyscom();
                                            FunctionItem functionItem = new FunctionItem(resName, isCommon, icon, "#FFFFFF", resid, item.getLink(), item.isSyscom(), item.getLinktype());
                                            functionList.add(functionItem);
                                        }
                                    }
                                }

                                tab = new TabItem(groupName, functionList);
                                tabItems.add(tab);
                            }
                            LogUtils.d("AIS-SDP", "AllData--:" + JSONObject.toJSONString(tabItems));
                            // The tabs are stored through CommonUtils first, then allData is
                            // refreshed from sfUtils for the search box.
                            CommonUtils.setAllData(JSONObject.toJSONString(tabItems));

                            allData = sfUtils.getAllFunctionWithState();
                        }
                        break;

                    case 1039:
                        // Code 1039's message is shown as a toast through handler code 4.
                        otherMsg.what = 4;
                        otherMsg.obj = msg.obj;
                        handler.sendMessage(otherMsg);
                        break;
                    default:
                        // Any code not handled above resets the switch and label to not connected
                        // and clears isSpareAuth.
                        index_con_switch.setChecked(false);
                        index_con_text.setText("未连接");
                        ExecutionMethod.getInstance().isSpareAuth = false;
                        break;
                }
            }
        });

        // Resources are requested before groups, because a group reply can only be filled from
        // resources kept from a 2001 reply.
        ControllerInterface.getResource(userInfo);
        ControllerInterfaceV2.getInstance().resgroup();

        byte[] keepAliveRequest = InterfaceMethod.getKeepaLiveRequest(0);
        // The keep-alive goes out only when the controller thread's handler exists.
        if (ControllerThread.controllerHandler != null) {
            ControllerThread.controllerHandler.sendMsg(keepAliveRequest);
        }
        ControllerInterfaceV2.getInstance().slideshow();
    }

    /**
     * Shows the delay row and binds its button to UdpV2Auth.goldbankdelay. It relies on initData
     * having already looked up both views.
     */
    public void setGoldBankDelayShow() {
        index_gold_bank_delay_ll.setVisibility(View.VISIBLE);
        index_gold_bank_delay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UdpV2Auth.goldbankdelay();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves tabActivity null.
        if (activity instanceof TabActivity) {
            tabActivity = (TabActivity) activity;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("requestCode---:" + requestCode);
        // Request code 0 is the camera request made from the QR icon. When granted the scanner
        // starts; otherwise a toast asks the user to enable the camera permission.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                Toast.makeText(getActivity(), "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
            }
        }
        // Closes the explanation dialog that initDialog opened along with the request.
        dialog.dismiss();
    }

    /**
     * Renders a byte as eight '0'/'1' characters, most significant bit first. The shift
     * sign-extends negative bytes, but each bit is masked with 1, so 5 gives "00000101" and -1
     * gives "11111111". Index 7 of the result is bit 0.
     */
    public static String byteToBit(byte b) {
        return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
                + ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
                + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }

    /**
     * Builds one tile for each common or system-common resource, plus an all-apps tile at the end,
     * and appends them all to the grid. It stores the common resources, without the all-apps
     * entry, through CommonUtils.setSelData.
     */
    public void showDataView(String resStr) {
        List<ResourceInfo> listRes = JSONObject.parseArray(resStr, ResourceInfo.class);

        // The synthetic all-apps entry is marked common so it passes the filter below and gets a
        // tile. Its all-apps flag makes a click on it open AllResActivity.
        final ResourceInfo appAll = new ResourceInfo();
        appAll.setIcon("#all");
        appAll.setName("全部应用");
        appAll.setAllResBtn(true);
        appAll.setCommon(true);
        listRes.add(appAll);

        List<FunctionItem> funItems = new ArrayList<>();

        if (listRes != null && listRes.size() > 0) {
            for (int i = 0; i < listRes.size(); i++) {
                final ResourceInfo resourceInfo = listRes.get(i);

                if (StringUtils.equals("掌上深航(新）", resourceInfo.getName())) {
                    resourceInfo.setIcon("#zssh");
                }
                if (resourceInfo.isCommon() || resourceInfo.isSyscom()) {
                    if (!resourceInfo.isAllResBtn()){
                        FunctionItem functionItem = new FunctionItem(resourceInfo.getName(), true, resourceInfo.getIcon(),
                                "#FFFFFF", resourceInfo.getResid(), resourceInfo.getLink(), resourceInfo.isSyscom(), resourceInfo.getLinktype());
                        funItems.add(functionItem);
                    }

                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setGravity(Gravity.CENTER);
                    // Tiles are width/4-20 wide and width/3 tall. With 1080 px that is 250 by 360,
                    // with a 250 by 100 icon and a 250 by 70 label below a 15 px gap.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            width / 4 - 20, width / 3);
                    linearLayoutParams.setMargins(0, 1, 1, 0);
                    linearLayout.setLayoutParams(linearLayoutParams);
                    ImageView imageView = new ImageView(getActivity());

                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(width / 4 - 20, 100);
                    imageView.setLayoutParams(imageViewParams);

                    if (StringUtils.equals("掌上深航(新）", resourceInfo.getName())) {
                        resourceInfo.setIcon("#zssh");
                    }

                    if (!TextUtils.isEmpty(resourceInfo.getIcon())) {
                        // An icon such as "#sdp-mail" loses its first character and has hyphens
                        // turned into underscores, giving the mipmap name "sdp_mail".
                        // getIdentifier returns 0 when no such mipmap exists.
                        int mipmapId = getResources().getIdentifier(resourceInfo.getIcon().substring(1).replaceAll("-", "_"), "mipmap", getContext().getPackageName());
                        imageView.setImageResource(mipmapId);
                    } else {
                        imageView.setImageResource(R.mipmap.sdp_other_app);
                    }

                    TextView textView = new TextView(getActivity());

                    LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(width / 4 - 20, 70);
                    textParam.setMargins(0, 15, 0, 0);
                    textView.setLayoutParams(textParam);
                    textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    textView.setTextSize(10);
                    textView.setTextColor(Color.BLACK);
                    textView.setText(resourceInfo.getName());
                    linearLayout.addView(imageView);
                    linearLayout.addView(textView);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (resourceInfo.isAllResBtn()){
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), AllResActivity.class);
                                startActivity(intent);
                            } else {
                                // Link type 4 opens an installed app by its package name, and type
                                // 5 is handed to SdpUtils.openWXApplet. Any other type is treated
                                // as a URL, opened according to openType.
                                String openType = CommonUtils.getOpenType();
                                if (resourceInfo.getLinktype() == 4 || resourceInfo.getLinktype() == 5) {
                                    if (resourceInfo.getLinktype() == 4) {
                                        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(resourceInfo.getLink());
                                        if (launchIntent == null) {
                                            // When this particular package is not installed, the
                                            // download page stored under sHAppsUrl is opened, or a
                                            // toast is shown if none is set. For any other missing
                                            // package the user only gets a toast.
                                            if (StringUtils.equals(resourceInfo.getLink(), "org.zywx.wbpalmstar.widgetone.uexSZPortal")) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                String appUrl = CommonUtils.getGlobalParameterStr("sHAppsUrl");
                                                if (StringUtils.isNotEmpty(appUrl)) {
                                                    intent.setData(Uri.parse(appUrl));
                                                    getContext().startActivity(intent);
                                                } else {
                                                    CommonUtils.showToast("包名【" + resourceInfo.getLink() + "】的应用下载页未配置请检查！");
                                                }
                                            } else {
                                                LogUtils.e("操作有误", "包名为空或不正确");
                                                CommonUtils.showToast("未找到包名【" + resourceInfo.getLink() + "】应用");
                                            }
                                        } else {
                                            launchIntent.putExtra("openRlt", "success");
                                            getContext().startActivity(launchIntent);
                                        }
                                    }
                                    if (resourceInfo.getLinktype() == 5) {
                                        SdpUtils.openWXApplet(getActivity(), resourceInfo.getLink());
                                    }

                                } else {
                                    //使用默认浏览器打开0  app内嵌打开1
                                    if ("0".equals(openType)) {
                                        // The external open is wrapped so that a link no activity
                                        // can handle shows a toast instead of throwing.
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse(resourceInfo.getLink());
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            CommonUtils.showToast("无法访问该地址");
                                        }
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        // The whole resource is passed to WebViewActivity as JSON.
                                        intent.putExtra("resourceInfoStr", JSONObject.toJSONString(resourceInfo));
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    });
                    // Tiles are only ever appended here; only initData empties the grid.
                    index_res_list.addView(linearLayout);
                }
            }

            CommonUtils.setSelData(JSONObject.toJSONString(funItems));
        }

    }

    /**
     * Runs initData on every resume, then sets the connection display. When firstShow is set, the
     * flag is only cleared. On later resumes where CommonUtils.vpnInUse is false, the page shows
     * connected only in SOCKS mode with a live controller handler and context. When vpnInUse is
     * true the switch is left as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume-------" + CommonUtils.vpnInUse() + "----" + firstShow);
        initData();
        if (!firstShow) {
            if (!CommonUtils.vpnInUse()) {
                if (ExecutionMethod.getInstance().isSocks()) {
                    //判断是否连通
                    LogUtils.d("AIS-SDP", "ControllerThread.controllerHandler --- " + ControllerThread.controllerHandler);
                    LogUtils.d("AIS-SDP", "ControllerThread.controllerHandler.ctx --- "
                            + (ControllerThread.controllerHandler != null ? ControllerThread.controllerHandler.ctx : null));
                    if (ControllerThread.controllerHandler == null || ControllerThread.controllerHandler.ctx == null) {
                        index_con_switch.setChecked(false);
                        index_con_text.setText("未连接");
                    } else {
                        index_con_switch.setChecked(true);
                        index_con_text.setText("已连接");
                    }

                } else {
                    index_con_switch.setChecked(false);
                    index_con_text.setText("未连接");
                }
            }
        } else {
            firstShow = false;
        }

        showCenterStatus();
    }

    //跳转系统设置权限页面
    private void getAppDetailSettingIntent() {
        Intent intent = new Intent();
        // From API 9 this opens the app-details settings screen. On API 8 and below it opens the
        // legacy InstalledAppDetails activity with the package name as an extra. Between them the
        // two tests cover every release.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(intent);
    }

    private void getLogo() {
        // One listener serves both logo requests, and both write into the shared alllogo buffer.
        SDPListener listener = new SDPListener() {
            @Override
            public void callback(byte[] data) {
                if (CommonUtils.checkProtocal(data, 6)) {
                    // A reply that passes checkProtocal carries a payload whose length is read
                    // from bytes 2 and 3; the payload starts at byte 4.
                    int length = CommonUtils.byteToInt(data[2], data[3]);
                    String byteStr = byteToBit(data[0]);
                    String check = String.valueOf(byteStr.charAt(6));
                    String finish = String.valueOf(byteStr.charAt(7));

                    // Positions 6 and 7 of byteToBit are bits 1 and 0 of the first byte. When both
                    // bits are set, the chunk is appended and more chunks are awaited. For
                    // example, a first byte of 3 ("00000011") waits, while 2 ("00000010") ends the
                    // message and triggers parsing.
                    if (check.equals("1") && finish.equals("1")) {
                        byte[] respContent = new byte[length];
                        System.arraycopy(data, 4, respContent, 0, respContent.length);
                        // The chunk is decoded with the platform default charset, which is UTF-8
                        // on Android.
                        String dataText = new String(respContent);
                        alllogo.append(dataText);
                    } else {
                        byte[] respContent = new byte[length];
                        System.arraycopy(data, 4, respContent, 0, respContent.length);
                        String dataText = new String(respContent);
                        alllogo.append(dataText);

                        CommonResult res = JSONObject.parseObject(alllogo.toString(), CommonResult.class);

                        // Only result "100" is processed. filename is read, but the output file
                        // name is chosen from the command.
                        if (res.getResult().equals("100")) {
                            JSONObject content = JSONObject.parseObject(res.getContent());
                            String logoFileName = "";
                            String logoData = "";

                            if (content.get("filename") != null) {
                                logoFileName = content.get("filename").toString();
                            }
                            if (content.get("data") != null) {
                                logoData = content.get("data").toString();
                            }

                            ByteArrayInputStream logoStream = null;
                            if (!TextUtils.isEmpty(logoData)) {
                                try {
                                    // The base64 text is turned into bytes through ISO-8859-1,
                                    // which maps each character to one byte, before decoding.
                                    logoStream = new ByteArrayInputStream(Base64.decode(logoData.getBytes("ISO-8859-1")));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                if (res.getCommand().equals("loginlogo") && logoStream != null) {
                                    CommonUtils.write("loginlogo.png", logoStream);
                                }
                                if (res.getCommand().equals("syslogo") && logoStream != null) {
                                    CommonUtils.write("syslogo.png", logoStream);
                                }
                            }

                        }

                        // The buffer is reset after every finished message, whatever its result,
                        // so the next reply starts from empty.
                        alllogo = new StringBuffer("");

                    }

                }
            }

            @Override
            public void onFault(String reason, Exception e) {

            }
        };

        // Both requests go out back to back with the same listener.
        ControllerApi.loginLogo(listener);
        ControllerApi.sysLogo(listener);
    }

    /**
     * Wraps the current searchDatas in a new adapter. getItemId always returns 0, and rows reuse
     * convertView when one is given.
     */
    private void searchData() {
        index_all_res_lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return searchDatas.size();
            }

            @Override
            public Object getItem(int position) {
                return searchDatas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row is inflated from item_search only when there is no view to reuse.
                    convertView = inflater.inflate(R.layout.item_search, null);
                }

                final FunctionItem functionItem = (FunctionItem) getItem(position);

                ImageView item_search_iv = ViewHolder.get(convertView, R.id.item_search_iv);
                TextView item_search_name = ViewHolder.get(convertView, R.id.item_search_name);
                TextView item_search_url = ViewHolder.get(convertView, R.id.item_search_url);

                // Icon names go through the same transform as the grid tiles; an empty name uses
                // the default app icon.
                if (TextUtils.isEmpty(functionItem.imageUrl)) {
                    item_search_iv.setImageResource(R.mipmap.sdp_other_app);
                } else {
                    int mipmapId = getActivity().getResources().getIdentifier(functionItem.imageUrl.substring(1).replaceAll("-", "_"), "mipmap", getActivity().getPackageName());
                    item_search_iv.setImageResource(mipmapId);
                }

                item_search_name.setText(functionItem.name);
                item_search_url.setText(functionItem.url);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //使用默认浏览器打开0  app内嵌打开1
                        String openType = CommonUtils.getOpenType();
                        if ("0".equals(openType)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(functionItem.url);
                                intent.setData(content_url);
                                startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.showToast("无法访问该地址");
                            }
                        } else {
                            // Unlike a grid tile, the link type is not checked here. The embedded
                            // view receives a ResourceInfo that holds only the name and the link.
                            ResourceInfo resourceInfo = new ResourceInfo();
                            resourceInfo.setName(functionItem.name);
                            resourceInfo.setLink(functionItem.url);

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebViewActivity.class);
                            intent.putExtra("resourceInfoStr", JSONObject.toJSONString(resourceInfo));
                            startActivity(intent);
                        }

                    }
                });

                return convertView;
            }
        });
    }

    /**
     * Counts the data centers with status 1. Some but not all gives connect_0_gw, all gives
     * connect_1_gw, and none gives connect_2_gw; for example, 2 of 3 up shows connect_0_gw. A null
     * or empty list leaves the icon unchanged.
     */
    public void showCenterStatus() {
        List<DataCenter> dataCenterList = ExecutionMethod.getInstance().dataCenters;
        if (dataCenterList != null && dataCenterList.size() > 0) {
            int count = 0;
            for (DataCenter dataCenter : dataCenterList) {
                count = dataCenter.getStatus() == 1 ? (count + 1) : count;
            }

            if (count < dataCenterList.size() && count > 0) {
                //部分成功
                index_data_center_status_iv.setImageResource(R.mipmap.connect_0_gw);
            } else if (count == dataCenterList.size() && count > 0) {
                //全部成功
                index_data_center_status_iv.setImageResource(R.mipmap.connect_1_gw);
            } else {
                //全部失败
                index_data_center_status_iv.setImageResource(R.mipmap.connect_2_gw);
            }
        }
    }

}
