package com.talroria.shenzhenair.vi;

import android.app.Activity;

/**
 * 更改手机号（未启动页面）
 */
public class UpdateMobileActivity extends Activity {
}
