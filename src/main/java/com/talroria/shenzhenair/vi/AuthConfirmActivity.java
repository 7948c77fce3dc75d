/*
 * Shows the scanned login request and lets the user confirm or reject it. A click only sends the
 * choice to the controller, and the page closes when message 2025 or 1039 arrives, after showing
 * that message's text in a toast.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.util.SdpUtils;

/**
 * 扫码登录确认："token"为扫描到的登录请求，确认或拒绝后结束
 */
public class AuthConfirmActivity extends Activity implements View.OnClickListener {
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_confirm);
        SdpUtils.transparentStatusBar(this);
        // A missing extra leaves the token null, and the tip then shows "null".
        token = getIntent().getStringExtra("token");
        ((TextView) findViewById(R.id.auth_confirm_tip)).setText("是否确认登录？\n" + token);
        findViewById(R.id.auth_confirm_sub).setOnClickListener(this);
        findViewById(R.id.auth_confirm_cel).setOnClickListener(this);
        // 2025 完成；1039 二维码失效
        MessageData.setAppListener(message -> runOnUiThread(() -> {
            // Any other message code leaves the page open.
            if (message.what == 2025 || message.what == 1039) {
                CommonUtils.showToast(message.obj.toString());
                finish();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // The confirm button sends 2, and any other registered button, which here is only cancel,
        // sends 3. The page stays open until the reply arrives.
        ControllerInterface.scanqrcode(token, v.getId() == R.id.auth_confirm_sub ? 2 : 3);
    }
}
