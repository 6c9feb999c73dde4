package com.evvotor.bcpay.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;


public class WebViewHelper {
    /**
     * Must match the request code JsWebInterface.pay starts with.
     */
    public static final int REQ_PAY = 100;
    /**
     * Global name that page script uses to reach the bridge, for example BCHelper.pay(...).
     */
    public static final String JS_CAll_NAME = "BCHelper";

    public static void addJavascriptInterface(WebView webView, Activity activity, String token, String openid
            , String nickName, String tel) {
        webView.addJavascriptInterface(new JsWebInterface(activity, token, openid, nickName, tel), JS_CAll_NAME);
    }

    public static void onActivityResult(WebView webView, int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK give the page no payResult call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_PAY:
                    int status = PayUtils.PAY_RESULT_UNKNOWN;
                    String message = "";
                    if (data != null) {
                        // A missing status extra reads as 0, which is PAY_RESULT_SUCCESS. Null
                        // data yields PAY_RESULT_UNKNOWN with an empty message.
                        status = data.getIntExtra("status", 0);
                        message = data.getStringExtra("message");
                    }
                    // the message is quoted as a JS string literal and run as script, not as a javascript: URL
                    // whose percent-decoding could break it out of the call
                    webView.evaluateJavascript("BC.payResult(\"" + status + "\", "
                            + JSONObject.quote(message) + ")", null);
                    break;
            }
        }
    }
}
