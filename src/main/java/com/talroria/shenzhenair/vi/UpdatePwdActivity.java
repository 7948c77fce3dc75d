/*
 * Screen for changing the signed-in user's password. On submit it checks that all three fields are
 * filled, encrypts them, makes sure the new and confirm values match, and hands the old and new
 * values to ControllerInterface.getModifyPwd. The outcome comes back later: the MessageData
 * listener set in onCreate turns codes 2008 and 2007 into handler messages 1 and 2. Both success
 * and the back button clear the shared ExecutionMethod pwdstate flag. Then the pwdstate intent
 * extra decides the exit. If it is true, the SDP session is closed, every tracked activity is
 * finished and login is opened. If it is false, only this page closes.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.util.ActivityCollector;
import com.talroria.shenzhenair.util.SdpUtils;

/**
 * 更改密码
 */
public class UpdatePwdActivity extends Activity implements View.OnClickListener {
    private ImageView update_pwd_back;//返回
    private EditText update_pwd_oldpwd;//更改原始密码
    private EditText update_pwd_newpwd;//更改新密码
    private EditText update_pwd_confirmpwd;//确认新密码
    private Button update_pwd_sub;
    //权限状态  true 权限不足状态 false 权限正常
    private boolean pwdstate;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity. Results
     * passed on from the listener are therefore handled there, and that is where the toasts are
     * shown and the activities are started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success takes the same exit as the back button. The global flag is cleared
                // first, so onKeyDown reads the normal state from then on.
                case 1:
                    CommonUtils.showToast("修改成功");
                    //更改为权限正常状态
                    ExecutionMethod.getInstance().pwdstate = false;
                    //密码已被修改，重新登录
                    if (pwdstate){
                        UdpV2Auth.closeSdp();
                        //销毁所有页面
                        ActivityCollector.finishAll();
                        Intent intent = new Intent();
                        intent.setClass(UpdatePwdActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        finish();
                    }
                    break;
                // obj carries the prompt text copied from the 2007 message in the listener.
                case 2:
                    CommonUtils.showToast(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        //设置状态栏透明
        SdpUtils.transparentStatusBar(this);
        //加入页面管理列表
        ActivityCollector.addActivity(this);
        init();

        //密码权限状态
        pwdstate = getIntent().getBooleanExtra("pwdstate",false);

        // Only codes 2008 (changed) and 2007 (failed, with text) are forwarded; any other code is
        // ignored. A fresh Message is built for each callback, and obj is copied across only for
        // the failure case.
        MessageData.setAppListener(new MessageData.HandlerListener() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                Message msg = new Message();
                switch (what) {
                    //修改密码成功
                    case 2008:
                        msg.what = 1;
                        handler.sendMessage(msg);
                        break;
                    //修改密码失败，携带提示信息
                    case 2007:
                        msg.what = 2;
                        msg.obj = message.obj;
                        handler.sendMessage(msg);
                        break;
                }
            }
        });
    }

    /**
     * Must run after setContentView, since findViewById looks up views in the layout set there.
     * Only the back and submit views get this activity as their click listener.
     */
    public void init() {
        update_pwd_back = findViewById(R.id.update_pwd_back);
        update_pwd_back.setOnClickListener(this);
        update_pwd_oldpwd = findViewById(R.id.update_pwd_oldpwd);
        update_pwd_newpwd = findViewById(R.id.update_pwd_newpwd);
        update_pwd_confirmpwd = findViewById(R.id.update_pwd_confirmpwd);
        update_pwd_sub = findViewById(R.id.update_pwd_sub);
        update_pwd_sub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.update_pwd_back:
                //更改为权限正常状态
                ExecutionMethod.getInstance().pwdstate = false;
                //密码已被修改，重新登录
                if (pwdstate){
                    UdpV2Auth.closeSdp();
                    //销毁所有页面
                    ActivityCollector.finishAll();
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    finish();
                }
                break;
            //保存 按钮
            case R.id.update_pwd_sub:
                CommonUtils.closeKeybord(this);
                // The fields are checked in order: old, new, confirm. Only the first empty one is
                // reported, and nothing is encrypted until all three are filled.
                if (TextUtils.isEmpty(update_pwd_oldpwd.getText())) {
                    CommonUtils.showToast("原始密码不能为空");
                } else if (TextUtils.isEmpty(update_pwd_newpwd.getText())) {
                    CommonUtils.showToast("新密码不能为空");
                } else if (TextUtils.isEmpty(update_pwd_confirmpwd.getText())) {
                    CommonUtils.showToast("确认密码不能为空");
                } else {
                    //原始密码加密
                    String oldpwd = SecurityUtil.getEncryptString(update_pwd_oldpwd.getText().toString());
                    //新密码加密
                    String newpwd = SecurityUtil.getEncryptString(update_pwd_newpwd.getText().toString());
                    //确认密码加密
                    String confirmpwd = SecurityUtil.getEncryptString(update_pwd_confirmpwd.getText().toString());
                    // The comparison is made on the encrypted strings, so new and confirm must
                    // encrypt to identical text to pass.
                    if (!newpwd.equals(confirmpwd)) {
                        CommonUtils.showToast("新密码和确认密码不一致");
                    } else {
                        //获取用户信息
                        UserInfo clientInfo = CommonUtils.getUserInfo();
                        //获取加密方式
                        String method = ExecutionMethod.getInstance().getMethod();
                        try {
                            // No result comes back from this call. Success or failure arrives
                            // later as 2008 or 2007 through the listener set in onCreate. An
                            // exception is printed and shown as a failure.
                            ControllerInterface.getModifyPwd(clientInfo, oldpwd, newpwd, method);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast("修改失败");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so finishAll no longer reaches this page once it is
        // gone.
        ActivityCollector.removeActivity(this);
    }

    //重写onKeyDown()事件，拦截返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reads the global flag, not the field. When the flag is false, a back key-down returns
        // true, so this method consumes it and does not pass it to super. When the flag is true,
        // it returns false. Example: after a successful change clears the flag, every later back
        // press is consumed. Keys other than back go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //权限正常时消费该事件
            return !ExecutionMethod.getInstance().pwdstate;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
