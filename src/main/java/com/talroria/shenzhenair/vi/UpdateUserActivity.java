package com.talroria.shenzhenair.vi;

import android.app.Activity;

/**
 * 更改用户名（未启动页面）
 */
public class UpdateUserActivity extends Activity {
}
