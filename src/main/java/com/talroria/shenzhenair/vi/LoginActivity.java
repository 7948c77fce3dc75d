/*
 * Entry screen that decides between the login form and the main page. After a logout it clears the
 * saved user and shows the form. On the first show in the process, a saved user skips straight to
 * TabActivity. A successful login message stores the user and opens either the password change
 * page or TabActivity.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.util.SdpUtils;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * 注销时置为true：显示登录表单，并清除保存的会话
     */
    public static boolean isLogoutAct = false;
    /**
     * 进程启动时为true：此时若有保存的会话（且不是注销后）则直接进入首页
     */
    public static boolean isFirstShow = true;

    private EditText login_username;
    private EditText login_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CommonUtils must be initialised before any of its getters or setters below are used.
        CommonUtils.init(this);
        //立刻升级：打开控制器发布的升级下载地址
        if (getIntent().getBooleanExtra("QuickUpdate", false)) {
            String url = CommonUtils.getGlobalParameterStr("sHupdateUrl");
            if (TextUtils.isEmpty(url)) {
                CommonUtils.showToast("未配置升级地址");
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
        // Logout takes priority over the automatic login, so a saved session is discarded instead
        // of used.
        if (isLogoutAct) {
            CommonUtils.setUserInfo(null);
            isLogoutAct = false;
        } else if (isFirstShow && CommonUtils.getUserInfo() != null) {
            // The flag is cleared before leaving, so a later LoginActivity in the same process
            // shows the form.
            isFirstShow = false;
            startActivity(new Intent(this, TabActivity.class));
            finish();
            return;
        }
        // Whichever path ran, any later creation shows the form instead of logging in
        // automatically.
        isFirstShow = false;
        setContentView(R.layout.activity_login);
        SdpUtils.transparentStatusBar(this);
        login_username = findViewById(R.id.login_username);
        login_password = findViewById(R.id.login_password);
        findViewById(R.id.login_sub).setOnClickListener(this);

        // 2002 登录成功，携带用户信息；2007 登录失败，携带原因
        MessageData.setAppListener(message -> runOnUiThread(() -> {
            if (message.what == 2002) {
                // The user info is stored before the next page starts, because TabActivity reads
                // it in onCreate.
                CommonUtils.setUserInfo(message.obj.toString());
                Intent intent = new Intent();
                //密码需修改时先进入修改密码页面
                if (ExecutionMethod.getInstance().pwdstate) {
                    intent.setClass(this, UpdatePwdActivity.class);
                    intent.putExtra("pwdstate", true);
                } else {
                    intent.setClass(this, TabActivity.class);
                }
                startActivity(intent);
                finish();
            } else if (message.what == 2007) {
                CommonUtils.showToast(message.obj.toString());
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // The username is trimmed but the password is not, so spaces in the password are kept.
        String username = login_username.getText().toString().trim();
        String password = login_password.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            CommonUtils.showToast("用户名和密码不能为空");
            return;
        }
        CommonUtils.closeKeybord(this);
        // Only the string returned by SecurityUtil.getEncryptString is passed to login, never the
        // raw password. The result arrives as message 2002 or 2007.
        ControllerInterface.login(username, SecurityUtil.getEncryptString(password));
    }
}
