/*
 * Lets page JavaScript drive native payment. The WebView calls pay with an order data string, and
 * pay opens PaySelectActivity for a result using WebViewHelper.REQ_PAY, so the outcome comes back
 * through WebViewHelper.onActivityResult. getCurrentUser gives the page the token, openid,
 * nickName and tel fixed at construction as one JSON string.
 */
package com.evvotor.bcpay.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.evvotor.bcpay.R;
import com.evvotor.bcpay.ui.PaySelectActivity;

import org.json.JSONObject;


public class JsWebInterface {
    private Activity activity;
    private String token;
    private String openid;
    private String nickName;
    private String tel;

    public JsWebInterface(Activity activity, String token, String openid, String nickName, String tel) {
        this.activity = activity;
        this.token = token;
        this.openid = openid;
        this.nickName = nickName;
        this.tel = tel;
    }

    /**
     * Page script calls this. data is passed on unchanged as the "data" extra, with the stored
     * openid. It returns true once the activity has been started.
     */
    @JavascriptInterface
    public boolean pay(String data) {
        activity.startActivityForResult(new Intent(activity, PaySelectActivity.class).putExtra
                ("data", data).putExtra("openid", openid), WebViewHelper.REQ_PAY);
        // The new screen slides in from the bottom. 0 means the current screen has no exit
        // animation.
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        return true;
    }

    /**
     * Builds a fresh JSON object on each call. If building it throws, the exception is swallowed
     * and null is returned to the page.
     */
    @JavascriptInterface
    public String getCurrentUser() {
        JSONObject jo = new JSONObject();
        String result = null;
        try {
            jo.put("token", token);
            jo.put("openid", openid);
            jo.put("nickName", nickName);
            jo.put("tel", tel);

            result = jo.toString();
        } catch (Exception ignore) {
        }

        return result;
    }
}
