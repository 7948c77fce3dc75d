/*
 * Chooses a title from the "type" extra and opens the "url" extra through WebViewActivity.show.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用户协议（type "user"）和隐私政策（type "private"），打开"url"
 */
public class PrivacyWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact value "user" selects the user agreement title. A missing or different
        // type, including "private", gets the privacy policy title.
        String title = "user".equals(getIntent().getStringExtra("type")) ? "用户协议" : "隐私政策";
        WebViewActivity.show(this, title, getIntent().getStringExtra("url"));
    }
}
