/*
 * Shows the signed-in user's profile screen inside the tab host: avatar, name, phone, account
 * expiry, app version and a set of rows that open other screens or confirm actions in dialogs.
 * onResume calls initData, which binds the views from the cached user info, routes clicks to
 * onClick and registers a MessageData listener. That listener maps SDK message codes to local
 * codes posted to the handler, which updates the red dots, toasts and the second-auth dialog. VPN
 * messages also update the tab activity's connection label and switch, and message 1000 leads
 * through VPN consent to onActivityResult, which starts the SDP service.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.commonView.CircleImageView;
import com.talroria.shenzhenair.util.HttpCallbackListener;
import com.talroria.shenzhenair.util.HttpPostUtil;
import com.talroria.shenzhenair.util.ViewHolder;
import com.talroria.shenzhenair.vo.AppealApplyRlt;
import com.talroria.shenzhenair.vo.FourAResult;
import com.talroria.shenzhenair.vo.GbApplyRlt;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.a4.core.common.util.AsiaCipher;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的界面
 */
public class UserFragment extends Fragment implements View.OnClickListener{
    /**
     * Non-cancelable notice shown when message 9999 arrives and dismissed on message 1017; rebuilt
     * in every onCreateView with the activity current at that time.
     */
    private AlertDialog reconnectDialog;
    // 那些品牌支持指纹识别
    private final String SONY = "sony";
    /**
     * Brand keys matched against Build.BRAND by compareTextSame in supportFingerprint to choose a
     * fingerprint settings page; case does not matter because both sides are upper-cased before
     * comparing.
     */
    private final String OPPO = "oppo";
    private final String HUAWEI = "huawei";
    private final String HONOR = "honor";
    private final String KNT = "knt";
    private final String OnePlus = "OnePlus";
    /**
     * Set only when the host activity is a TabActivity and null otherwise; the 9999 and 1017
     * branches check it before touching the tab's connection widgets, while handler case 1 uses it
     * directly for the user badge.
     */
    private TabActivity tabActivity;


    private TextView fragment_user_name;
    private CircleImageView fragment_user_image;
    private Switch fragment_user_switch;
    private TextView fragment_user_phone;
    private TextView fragment_user_expiretime_btn;
    private LinearLayout fragment_clean_cache;
    private TextView fragment_user_loginout;

    /**
     * Inflated once and kept across onCreateView calls so one view tree is reused; initData looks
     * up every child in it, so initData must not run before onCreateView has set it.
     */
    private View view;
    private TextView fragment_user_expiretime;

    private LinearLayout fragment_user_modifypwd;
    private LinearLayout fragment_user_acct;
    private LinearLayout fragment_user_feedback;
    private LinearLayout fragment_user_zhiwen;
    private LinearLayout fragment_user_device;
    private LinearLayout fragment_sp_message_red;
    private LinearLayout fragment_sp_goldbank;
    private LinearLayout fragment_sp_account_appeal;
    private LinearLayout fragment_sp_ap_message_red;
    private TextView fragment_version;
    private TextView fragment_version_update;
    private LinearLayout fragment_sp_goldbank_renewal_ll;
    private TextView fragment_sp_goldbank_renewal_tv;
    private LinearLayout fragment_user_protocol;
    private LinearLayout fragment_private_policy;
    private LinearLayout fragment_user_setting;


    /**
     * Second-auth dialog built by showDialog; a new request cancels the old one, local code 2
     * dismisses it on success and local code 3 cancels it on an error.
     */
    private AlertDialog loginalert =null;
    /**
     * userid, entityid and multiauth come from the extension reply (handler case 1) and are sent
     * back with the typed code in showDialog; each reply that asks for a second step overwrites
     * all three.
     */
    private String userid;
    private String entityid;
    private String multiauth;
    /**
     * Activity.RESULT_OK, which the VPN consent screen answers with. onActivityResult compares
     * against this field, and the direct call in message 1000 passes it in.
     */
    private int RESULT_OK=Activity.RESULT_OK;

    public UserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps a typed reference so the message listener and handler can update the tab bar's
        // connection label, switch and user badge.
        if(activity instanceof TabActivity) {
            tabActivity = (TabActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only the first time; on later calls the kept view may still sit in
        // the previous container, and a view that has a parent cannot be added to another, so it
        // is detached first.
        if(view == null)
            view = inflater.inflate(R.layout.fragment_user, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        // Each call replaces the dialog, so message 9999 shows and message 1017 dismisses the
        // instance built by the latest onCreateView.
        reconnectDialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.about)
                .setTitle("提示")
                .setMessage("VPN断连，重连中.....")
                .setCancelable(false)
                .create();

        return view;
    }

    /**
     * Runs on every onResume: re-reads CommonUtils.getUserInfo() so changes made on other screens
     * show up, re-binds click listeners, re-sends the gold bank list queries and replaces the
     * MessageData app listener with one tied to this fragment.
     */
    public void initData(){
        fragment_user_image = view.findViewById(R.id.fragment_user_image);
        fragment_user_name = view.findViewById(R.id.fragment_user_name);
        fragment_user_phone= view.findViewById(R.id.fragment_user_phone);
        fragment_user_expiretime= view.findViewById(R.id.fragment_user_expiretime);
        fragment_user_expiretime_btn = view.findViewById(R.id.fragment_user_expiretime_btn);
        UserInfo userInfo = CommonUtils.getUserInfo();

        // A null or empty icon URL uses the bundled image; otherwise Picasso loads the URL
        // asynchronously and shows the same bundled image while loading and on failure.
        if(TextUtils.isEmpty(userInfo.getIconurl())) {
            fragment_user_image.setBackgroundResource(R.mipmap.userimg1);
        }else {
            // 图像加载
            Picasso.get().load(userInfo.getIconurl())
                    .placeholder(R.mipmap.userimg1)
                    .error(R.mipmap.userimg1)
                    .into(fragment_user_image);
        }
        fragment_user_name.setText(userInfo.getUsername());
        fragment_user_phone.setText(userInfo.getPhonenumber());
        fragment_user_expiretime.setText(userInfo.getExpiretime());
        // The extension button is visible and clickable only while the account is expiring soon;
        // INVISIBLE keeps its layout space, and the listener is cleared so a hidden button cannot
        // fire onClick.
        if (userInfo.isExpiringsoon()) {
            fragment_user_expiretime_btn.setVisibility(View.VISIBLE);
            fragment_user_expiretime_btn.setOnClickListener(this);
        }else {
            fragment_user_expiretime_btn.setVisibility(View.INVISIBLE);
            fragment_user_expiretime_btn.setOnClickListener(null);
        }

        fragment_version = view.findViewById(R.id.version_id);
        fragment_version_update = view.findViewById(R.id.version_update);
        String version = getString(R.string.app_version);
        // The update link shows whenever the bundled version string differs from the global
        // parameter "sHversion"; StringUtils.equals treats null as a value, so a missing parameter
        // against a real version counts as different and shows the link.
        if(StringUtils.equals(version, CommonUtils.getGlobalParameterStr("sHversion"))){
            fragment_version_update.setVisibility(View.INVISIBLE);
        }else{
            fragment_version_update.setVisibility(View.VISIBLE);
            fragment_version_update.setOnClickListener(this);
        }
        fragment_version.setText("版本号："+version+"    ");

        fragment_clean_cache = view.findViewById(R.id.fragment_clean_cache);
        fragment_clean_cache.setOnClickListener(this);

        fragment_user_protocol = view.findViewById(R.id.fragment_user_protocol);
        fragment_user_protocol.setOnClickListener(this);

        fragment_private_policy = view.findViewById(R.id.fragment_private_policy);
        fragment_private_policy.setOnClickListener(this);
        fragment_user_loginout = view.findViewById(R.id.fragment_user_loginout);
        fragment_user_loginout.setOnClickListener(this);

        fragment_user_device = view.findViewById(R.id.fragment_user_device);
        fragment_user_device.setOnClickListener(this);
        fragment_user_zhiwen = view.findViewById(R.id.fragment_user_zhiwen);
        fragment_user_zhiwen.setOnClickListener(this);
        fragment_user_switch = view.findViewById(R.id.fragment_user_switch);

        String switchflag = CommonUtils.getFingerPrintSwitch();
        // Only a stored flag of exactly "1" shows the switch on; null, empty, "0" or any other
        // value shows it off.
        if(!TextUtils.isEmpty(switchflag) && "1".equals(switchflag)){
            fragment_user_switch.setChecked(true);
        }else {
            fragment_user_switch.setChecked(false);
        }
        fragment_user_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made by this code to restore the switch also fire this
                // listener; isPressed is false for them, so only real taps open the confirmation
                // dialog.
                if (!buttonView.isPressed()) {
                    return;
                }
                String title;
                final String type;
                // type is the flag stored if the user confirms: "1" for turning on, "0" for
                // turning off.
                if(isChecked){
                    title= "确认开启指纹识别？";
                    type= "1";
                }else {
                    title= "确认关闭指纹识别？";
                    type= "0";
                }
                new AlertDialog.Builder(getActivity()).setTitle(title)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored flag changes only when the device passes every
                                // fingerprint check; otherwise the switch goes back to the flag.
                                boolean flag = supportFingerprint();
                                // supportFingerprint runs for both directions, so turning the
                                // feature off also needs fingerprint hardware, a secure screen
                                // lock and an enrolled fingerprint; if any is missing the stored
                                // flag stays as it was.
                                if (flag) {
                                    CommonUtils.setFingerPrintSwitch(type);
                                    dialog.dismiss();
                                } else {
                                    fragment_user_switch.setChecked("1".equals(CommonUtils.getFingerPrintSwitch()));
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch already moved when tapped, so cancelling puts it back to
                        // match the stored flag using the same "1" rule as above.
                        String switchflag2 = CommonUtils.getFingerPrintSwitch();
                        if(!TextUtils.isEmpty(switchflag2) && "1".equals(switchflag2)){
                            fragment_user_switch.setChecked(true);
                        }else {
                            fragment_user_switch.setChecked(false);
                        }
                    }
                }).create().show();
            }
        });

        fragment_sp_goldbank = view.findViewById(R.id.fragment_sp_goldbank);
        fragment_sp_goldbank.setOnClickListener(this);
        fragment_sp_account_appeal = view.findViewById(R.id.fragment_sp_account_appeal);
        fragment_sp_account_appeal.setOnClickListener(this);

        fragment_sp_ap_message_red = view.findViewById(R.id.fragment_sp_ap_message_red);

        fragment_sp_goldbank_renewal_ll = view.findViewById(R.id.fragment_sp_goldbank_renewal_ll);
        fragment_sp_goldbank_renewal_ll.setOnClickListener(this);
        fragment_sp_goldbank_renewal_tv = view.findViewById(R.id.fragment_sp_goldbank_renewal_tv);

        // CommonUtils.isGoldBank decides whether the gold bank rows appear at all; when false, the
        // approval, appeal and renewal rows are all GONE and no list queries are sent.
        if(CommonUtils.isGoldBank){
            fragment_sp_goldbank.setVisibility(View.VISIBLE);
            fragment_sp_account_appeal.setVisibility(View.VISIBLE);
            // 初始化申诉
            ControllerInterfaceV2.getInstance().gbqueryappeallist(userInfo.getUsername(),1,10);
            ControllerInterfaceV2.getInstance().queryappealapplylist(userInfo.getUsername(),1,10);

            // 策略延期
            if(userInfo.isGoldbankdelayswitch()){
                fragment_sp_goldbank_renewal_ll.setVisibility(View.VISIBLE);
                fragment_sp_goldbank_renewal_ll.setOnClickListener(this);
                // The label embeds ExecutionMethod's goldBankExpireTime as it is at this moment;
                // upShowGoldBankExpireTime rewrites the same text when that value changes.
                fragment_sp_goldbank_renewal_tv.setText("金库续期（"+ExecutionMethod.getInstance().goldBankExpireTime+"）");
            }else {
                fragment_sp_goldbank_renewal_ll.setVisibility(View.GONE);
            }
        }else {
            fragment_sp_goldbank.setVisibility(View.GONE);
            fragment_sp_account_appeal.setVisibility(View.GONE);
            fragment_sp_goldbank_renewal_ll.setVisibility(View.GONE);
        }

        fragment_sp_message_red = view.findViewById(R.id.fragment_sp_message_red);

        fragment_user_setting = view.findViewById(R.id.fragment_user_setting);
        fragment_user_setting.setOnClickListener(this);
        fragment_user_modifypwd = view.findViewById(R.id.fragment_user_modifypwd);
        fragment_user_modifypwd.setOnClickListener(this);
        fragment_user_acct = view.findViewById(R.id.fragment_user_acct);
        fragment_user_acct.setOnClickListener(this);

        // Registered through a static setter, so each initData replaces the previous listener.
        // Codes 2013, 2014, 1029 and 1033 are forwarded to the handler; 9999, 1017 and 1000 are
        // acted on directly here; every other code becomes handler case 3, an error toast.
        MessageData.setAppListener(new MessageData.HandlerListener() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // A fresh Message for each incoming message; sendMessage queues it on the
                // handler's looper, where the cases run in arrival order.
                Message handlerMessage = new Message();
                switch (what) {
                    case 2013: // 延期结果
                        // An extension reply without a payload is dropped, because handler case 1
                        // parses msg.obj as JSON.
                        if(null!= message.obj) {
                            handlerMessage.what = 1;
                            handlerMessage.obj = message.obj;
                            handler.sendMessage(handlerMessage);
                        }
                        break;
                    case 2014: // 二次认证结果
                        handlerMessage.what = 2;
                        handler.sendMessage(handlerMessage);
                        break;
                    case 1029: // 申诉列表
                        handlerMessage.what = 6;
                        handlerMessage.obj = message.obj;
                        handler.sendMessage(handlerMessage);
                        break;
                    case 1033: // 金库申请列表
                        handlerMessage.what = 7;
                        handlerMessage.obj = message.obj;
                        handler.sendMessage(handlerMessage);
                        break;
                    case 9999://关闭VPN广播
                        // VPN closed: show the reconnect notice, mark the tab as disconnected with
                        // its switch off, and clear ExecutionMethod's LOGIN_OUT flag.
                        reconnectDialog.show();//显示提示框
                        if(tabActivity!=null) {
                            tabActivity.tab_con_text.setText("未连接");
                            tabActivity.tab_con_switch.setChecked(false);
                        }
                        ExecutionMethod.getInstance().LOGIN_OUT = false;
                        break;
                    case 1017://连接上VPN广播
                        // VPN connected: clear the spare-auth flag, mark the tab as connected, and
                        // if another app's package name was stored, launch it with the extra
                        // openRlt=success.
                        ExecutionMethod.getInstance().isSpareAuth = false;
                        if(tabActivity!=null) {
                            tabActivity.tab_con_text.setText("已连接");
                            tabActivity.tab_con_switch.setChecked(true);

                        }
                        if(!TextUtils.isEmpty(ExecutionMethod.getInstance().openPackageName)){
                            //开启其他应用
                            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(ExecutionMethod.getInstance().openPackageName);
                            // getLaunchIntentForPackage returns null when that package is not
                            // installed or has no launcher entry; the case is only logged and
                            // nothing is started.
                            if(launchIntent==null){
                                LogUtils.e("操作有误","包名为空");
                            }else {
                                launchIntent.putExtra("openRlt", "success");
                                startActivity(launchIntent);
                            }
                        }
                        // reconnectDialog is rebuilt in every onCreateView, so this dismisses the
                        // current instance.
                        if (reconnectDialog!=null)
                            if(reconnectDialog.isShowing())
                                reconnectDialog.dismiss();
                        break;
                    case 1000: //加载客户端
                        ExecutionMethod.getInstance().isSpareAuth = false;
                        // VpnService.prepare returns a consent intent when the user has not yet
                        // allowed this app's VPN, and its answer comes back to onActivityResult
                        // with request code 0; a null return means consent already exists, so
                        // onActivityResult is called directly with the same code and RESULT_OK to
                        // start the service at once.
                        if(null!= message.obj) {
                            Intent consentIntent = VpnService.prepare(getContext());
                            if (consentIntent != null) {
                                startActivityForResult(consentIntent, 0);
                            } else {
                                onActivityResult(0, RESULT_OK, null);
                            }
                        }
                        break;
                    // Codes 1030, 1036 and 2007 share the default path, so their payload is shown
                    // as an error toast like any unlisted code.
                    case 1030:
                    case 1036:
                    case 2007:
                    default:
                        // 其余消息作为错误提示
                        handlerMessage.what = 3;
                        handlerMessage.obj = message.obj;
                        handler.sendMessage(handlerMessage);
                        break;
                }
            }
        });
    }

    /**
     * Refreshes the renewal label from ExecutionMethod's current goldBankExpireTime; relies on
     * initData having already found fragment_sp_goldbank_renewal_tv.
     */
    public void upShowGoldBankExpireTime() {
        fragment_sp_goldbank_renewal_tv.setText("金库续期（"+ ExecutionMethod.getInstance().goldBankExpireTime+"）");
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * fragment. Local codes: 1 extension reply, 2 second-auth success, 3 error toast, 4 and 5
     * approval dot on and off (from getData), 6 appeal dot, 7 gold bank request dot. Any exception
     * from parsing or a null payload is caught and printed, leaving the views as they were.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1://延期ok
                        JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                        // A non-empty nextcmd means the server wants a second step; only "sms",
                        // "otp" and "email" open the code dialog, and any other non-empty value
                        // does nothing. A missing or empty nextcmd means the extension succeeded.
                        String nextcmd = jsonObject.getString("nextcmd");
                        if(!TextUtils.isEmpty(nextcmd)){
                            if (nextcmd.equals("sms") || nextcmd.equals("otp") || nextcmd.equals("email")) {
                                //记录数据，并显示二次认证界面
                                userid = jsonObject.getString("userid");
                                entityid = jsonObject.getString("entityid");
                                multiauth = jsonObject.getString("multiauth");
                                showDialog();
                            }
                        }else {
                            CommonUtils.showToast("操作成功！");
                            tabActivity.rb_user.setBadgeNumber(-1);
                            UserInfo userInfo = CommonUtils.getUserInfo();
                            userInfo.setExpiringsoon(false);
                            // The updated user info is stored back as a JSON string, so the next
                            // initData reads expiringsoon as false and keeps the button hidden.
                            CommonUtils.setUserInfo(JSONObject.toJSONString(userInfo));
                            fragment_user_expiretime_btn.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2://二次认证成功
                        CommonUtils.showToast("操作成功");
                        // The server accepted the verification code, so the code dialog is closed.
                        loginalert.dismiss();
                        break;
                    case 3:// 错误提示
                        CommonUtils.showToast(msg.obj.toString());
                        // Any error also cancels an open second-auth dialog, so the next attempt
                        // starts from a new extension request.
                        if (null != loginalert) {
                            loginalert.cancel();
                        }
                        break;
                    case 4: //金库审批
                        fragment_sp_message_red.setVisibility(View.VISIBLE);
                        break;
                    case 5:// 金库审批
                        fragment_sp_message_red.setVisibility(View.INVISIBLE);
                        break;
                    case 6:// 账号申诉
                            String data = msg.obj.toString();
                            System.out.println("data---:"+data);
                            AppealApplyRlt result = JSONObject.parseObject(data, AppealApplyRlt.class);
                            // The appeal dot shows when the first page holds at least one request;
                            // for example a reply with an empty applylist hides it.
                            if(result.getApplylist().size()>0){
                                fragment_sp_ap_message_red.setVisibility(View.VISIBLE);
                            }else {
                                fragment_sp_ap_message_red.setVisibility(View.INVISIBLE);

                            }
                        break;
                    case 7: // 金库申请
                        String gbdata = msg.obj.toString();
                        System.out.println("gbdata---:"+gbdata);
                        GbApplyRlt gbApplyResult = JSONObject.parseObject(gbdata, GbApplyRlt.class);
                        // Same rule for gold bank requests: at least one entry on the first page
                        // shows the dot, an empty list hides it.
                        if(gbApplyResult.getApplylist().size()>0){
                            fragment_sp_message_red.setVisibility(View.VISIBLE);
                        }else{
                            fragment_sp_message_red.setVisibility(View.INVISIBLE);
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here, not in onCreateView, means every return to this tab reloads user info
        // and re-registers the message listener.
        initData();
    }

    @Override
    public void onClick(View view){
        // One Intent is shared by the navigation cases; each sets its own target class and extras
        // before starting it.
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.fragment_clean_cache://清除缓存
                new AlertDialog.Builder(getActivity())
                        .setTitle("你确认要清理缓存？")
                        .setPositiveButton("清理", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the app's cache directory tree, then reports success
                                // without checking deleteDir's result.
                                clearAppCache(getContext());
                                CommonUtils.showToast("操作成功！");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
                break;
            case R.id.fragment_user_expiretime_btn://延期
                // 发起请求
                UserInfo userInfo = CommonUtils.getUserInfo();
                // Sends the extension request; the reply arrives as message 2013 and is handled by
                // handler case 1, which may open the second-auth dialog.
                ControllerInterfaceV2.accountextension(userInfo.getUserid(), userInfo.getAccesskey(), CommonUtils.getUuid());
                break;
            case R.id.fragment_sp_account_appeal://账号申诉
                intent.setClass(getActivity(), AppealApplyActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_user_device://设备管理
                intent.setClass(getActivity(), DeviceManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_user_loginout://注销
                new AlertDialog.Builder(getActivity()).setTitle("确定退出？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //关闭应用，停止VPN服务，搞到登陆页面；断开连接
                                ExecutionMethod.getInstance().isSpareAuth = false;
                                UdpV2Auth.closeSdp();
                                LoginActivity.isLogoutAct=true;
                                LoginActivity.isFirstShow=true;
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
                break;
            case R.id.fragment_sp_goldbank: //审批
                intent.setClass(getActivity(), ApproveActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_user_protocol: //用户协议
                intent.setClass(getActivity(), PrivacyWebViewActivity.class);
                intent.putExtra("type", "user");
                intent.putExtra("url","https://www.vendor.example/user-agreement.html");
                startActivity(intent);
                break;
            case R.id.fragment_private_policy: //隐私政策
                intent.setClass(getActivity(), PrivacyWebViewActivity.class);
                intent.putExtra("type", "private");
                intent.putExtra("url", "https://www.vendor.example/privacy-policy.html");
                startActivity(intent);
                break;
            case R.id.fragment_sp_goldbank_renewal_ll: //金库续期申请
                new AlertDialog.Builder(getActivity()).setTitle("金库续期申请")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //请求
                                UdpV2Auth.goldbankdelay();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create().show();
                break;
            case R.id.fragment_user_setting://设置
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_user_modifypwd://修改密码
                intent.setClass(getActivity(), UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_user_acct://用户信息
                intent.setClass(getActivity(), UserDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.version_update://升级
                new AlertDialog.Builder(getActivity()).setTitle("立刻升级？")
                        .setPositiveButton("去升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same teardown as logout, plus the QuickUpdate extra so the login
                                // screen starts its update flow.
                                ExecutionMethod.getInstance().isSpareAuth = false;
                                UdpV2Auth.closeSdp();
                                LoginActivity.isLogoutAct=true;
                                LoginActivity.isFirstShow=true;
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                intent.putExtra("QuickUpdate", true);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Only the app's own internal cache directory is touched; nothing happens if it is missing or
     * not a directory.
     */
    public static void clearAppCache(Context context) {
        File file = context.getCacheDir();
        if (null != file && file.isDirectory()) {
            deleteDir(file);
        }
    }

    /**
     * Deletes depth first: for cache/a/b.txt it removes b.txt, then a, then cache. The first child
     * that fails to delete stops the walk and returns false, leaving the remaining entries in
     * place; a plain file is simply deleted.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                if (!deleteDir(new File(dir, child))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * @return 是否支持指纹识别 任何一个没有都不支持指纹识别
     */
    public boolean supportFingerprint() {
        // 指纹设置页面，按品牌选择
        String pageStr="com.android.settings.fingerprint.FingerprintSettingsActivity";
        // Defaults to the stock settings app and page; the brand checks below swap in the package
        // or page used on those devices.
        String appName="com.android.settings";
        // Checks run in order and the first match wins; a device matching none keeps the defaults.
        if (compareTextSame(SONY)){
            pageStr="com.android.settings.Settings$FingerprintEnrollSuggestionActivity";
        }else if (compareTextSame(OPPO)){
            appName="com.coloros.fingerprint";
            pageStr="com.coloros.fingerprint.FingerLockActivity";

        }else if (compareTextSame(HUAWEI) || compareTextSame(HONOR)) {
            // 使用默认设置页面
        }else if (compareTextSame(OnePlus)) {
            pageStr="com.android.settings.biometrics.fingerprint.FingerprintEnrollIntroduction";
        }


        // FingerprintManager exists only from Android M, so older systems return false after a
        // toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(getActivity(), "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            KeyguardManager keyguardManager = getActivity().getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            // The checks run in a fixed order: hardware first, then a secure screen lock, then at
            // least one enrolled fingerprint. The first failure shows a toast and returns false,
            // and the last two also try to open the chosen fingerprint settings page.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getActivity(), "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(getActivity(), "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                // Uses an explicit component with ACTION_VIEW; if the page does not exist or is
                // not exported, the exception is caught and only the toast remains.
                ComponentName cn = new ComponentName(appName,pageStr);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    e.printStackTrace(); // the brand's page is missing or not exported: the toast stays
                }
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(getActivity(), "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                ComponentName cn = new ComponentName(appName,pageStr);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    e.printStackTrace(); // the brand's page is missing or not exported: the toast stays
                }
                return false;
            }
            return true;
        }
    }
    /**
     * Returns true when the upper-cased constant contains the upper-cased Build.BRAND as a
     * substring; for example constant "honor" with brand "Honor" gives "HONOR".indexOf("HONOR") =
     * 0, so true.
     */
    private boolean compareTextSame(String str) {
        String phoneBrand = Build.BRAND;
        if(str.toUpperCase().indexOf(phoneBrand.toUpperCase())>=0){
            return true;
        }
        return false;
    }


    /**
     * Builds a new verification dialog on each call, cancelling any earlier one first so only one
     * is open; it cannot be dismissed by tapping outside.
     */
    private void showDialog() { LayoutInflater inflater = LayoutInflater.from(getActivity());
        //loginalert 是否为空
        if (loginalert != null) {
            loginalert.cancel();
        }
        View dialogView = inflater.inflate(R.layout.second_auth, null);
        loginalert = new AlertDialog.Builder(getActivity()).create();
        loginalert.setView(dialogView);
        loginalert.setCancelable(false); // 点击屏幕不消失
        loginalert.getWindow().setGravity(Gravity.CENTER);
        loginalert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置对话框宽度
        loginalert.show();

        // 对话框标题标题
        TextView tvTitle = ViewHolder.get(dialogView, R.id.second_auth_title);
        tvTitle.setText("增强认证");
        //提示词
        TextView tvTip = ViewHolder.get(dialogView, R.id.second_auth_tip);
        // The hint shows the masked phone number when ExecutionMethod knows one, and otherwise the
        // username.
        if (!TextUtils.isEmpty(ExecutionMethod.getInstance().getPhonenumber())) {
            tvTip.setText("       验证码已发送到:" + CommonUtils.getPhoneForHyposensitization(ExecutionMethod.getInstance().getPhonenumber()));
        } else {
            tvTip.setText(ExecutionMethod.getInstance().getUsername());
        }

        final EditText code = ViewHolder.get(dialogView, R.id.second_auth_code);

        //认证
        Button btnSub = ViewHolder.get(dialogView, R.id.second_auth_sub);
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected with a toast; otherwise the keyboard is hidden and the
                // code is sent with the stored entityid, multiauth and userid, and the answer
                // returns as message 2014 (handler case 2) or as an error (case 3).
                if (TextUtils.isEmpty(code.getText())) {
                    CommonUtils.showToast("请输入验证码");
                    return;
                }
                CommonUtils.closehideSoftInput(getActivity(), code);
                String codeStr = code.getText().toString();
                ControllerInterfaceV2.getInstance().accountextensioncheck(codeStr,entityid, multiauth, userid);
            }
        });

        //取消
        Button btnCel = ViewHolder.get(dialogView, R.id.second_auth_cel);
        btnCel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginalert.dismiss();
            }
        });
    }


    /**
     * Posts loginName, page and pageSize 10 as JSON, then decrypts the response with the key
     * passed to the callback and parses it as FourAResult. res "0" with data gives handler case 4
     * (dot on), res "0" with no data gives 5 (dot off), any other res gives 3 with its errMsg; an
     * empty response or an error gives 3 with a fixed failure text.
     */
    private void getData(int page){
        System.out.println("page--------------:"+page);
        String name = CommonUtils.getLoginUserName();
        HttpCallbackListener httpCallbackListener = new HttpCallbackListener() {
            @Override
            public void onFinish(String response, String key) {
                if(!TextUtils.isEmpty(response)) {
                    // 解密并显示
                    String dencrypt = AsiaCipher.dencrypt(response, key);
                    FourAResult result = JSONObject.parseObject(dencrypt, FourAResult.class);
                    // 发送到 UI 线程，更新UI
                    Message msg = new Message();

                    if (!result.getRes().equals("0")) {
                        msg.what = 3;
                        msg.obj = result.getErrMsg();
                    } else {
                        if (result.getData().size() > 0) {
                            // 显示 小红点
                            msg.what = 4;
                        } else {
                            msg.what = 5;
                        }
                    }
                    handler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = "金库审批查询接口加载失败";
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Exception e) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "金库审批查询接口加载失败";
                handler.sendMessage(msg);
            }
        };
       // fastjson's JSONObject(true) keeps insertion order, so the body fields are written in the
       // order they are put.
       JSONObject requestBody = new JSONObject(true);
       requestBody.put("loginName", name);
       requestBody.put("page", page);
       requestBody.put("pageSize", 10);
       HttpPostUtil.sendHttpRequest("http://10.253.170.227:9086/ws/sdp/goldinfo/goldbankApproveInfo",requestBody.toJSONString(),httpCallbackListener);

    }


    /**
     * 启动 VPN 服务
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 0 matches the consent request in message 1000; if the user declines consent
        // the result is not RESULT_OK and no service is started.
        if(requestCode == 0 && resultCode == RESULT_OK){
            // The running flag is set before the service is started.
            SDPConstants.isRunning = true;//表示SDP服务启动
            //Android8.0系统以上的系统环境下，所有方式启动的服务只允许在前台运行
            Intent intent = new Intent(getContext(), SDPService.class);
            // From Android O a background start must use startForegroundService, and the service
            // must then call startForeground soon or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }
}
