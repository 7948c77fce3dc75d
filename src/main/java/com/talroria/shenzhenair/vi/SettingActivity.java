/*
 * Shows one switch bound to the stored link-opening type, where checked means "0" and unchecked
 * means "1".
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;

import com.talroria.sdp.util.CommonUtils;

/**
 * 设置：链接用系统浏览器（"0"）或应用内（"1"）打开
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        Switch browser = new Switch(this);
        browser.setText("使用系统浏览器打开链接");
        // Any stored value other than "0", including null, shows the switch as unchecked.
        browser.setChecked("0".equals(CommonUtils.getOpenType()));
        // The listener is set after setChecked, so the initial state is never written back. Each
        // later toggle is saved at once.
        browser.setOnCheckedChangeListener((button, isChecked) -> CommonUtils.setOpenType(isChecked ? "0" : "1"));
        setContentView(browser);
    }
}
