/*
 * Shows a web page in a WebView, taking the title and URL from the launching Intent's "title" and
 * "url" extras. JavaScript is on, and WebViewHelper adds a bridge that carries the logged-in
 * user's token, id and real name. Activity results are passed on to the helper so the page can
 * receive them.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.evvotor.bcpay.utils.WebViewHelper;

/**
 * 马匹详情页面（含支付桥）
 */
public class WebActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((TextView) findViewById(R.id.txvTitle)).setText(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // A login is required here, because getLoginInfo() and getLoginUser() are dereferenced
        // without a null check.
        WebViewHelper.addJavascriptInterface(webView, this, ctrAccount.getLoginInfo().getTokenStr(),
                ctrAccount.getLoginInfo().userId, ctrAccount.getLoginUser().getRealName(), "");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebViewHelper.onActivityResult(webView, requestCode, resultCode, data);
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
