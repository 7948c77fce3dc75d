/*
 * Opens a web link inside the app: onCreate parses the intent's JSON extra into a ResourceInfo and
 * passes its name and link to show, which makes a WebView the activity's whole content. show is
 * package-visible, so other activities in this package can reuse it for any title and URL.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talroria.sdp.vo.ResourceInfo;
import com.alibaba.fastjson.JSONObject;

/**
 * 在内置WebView中打开资源链接，资源为"resourceInfoStr"中的JSON
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceInfo resourceInfo = JSONObject.parseObject(getIntent().getStringExtra("resourceInfoStr"), ResourceInfo.class);
        show(this, resourceInfo.getName(), resourceInfo.getLink());
    }

    /**
     * 以title为标题，在整页WebView中打开url
     */
    static void show(Activity activity, String title, String url) {
        activity.setTitle(title);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        activity.setContentView(webView);
        webView.loadUrl(url);
    }
}
