/*
 * Builds the GET URL for the pay-type query, adding an appid query parameter only when the id is
 * non-empty.
 */
package com.evvotor.bcpay.netapi;

import android.text.TextUtils;

public class ReqPayMethods {
    private String appId;

    public ReqPayMethods(String appId) {
        this.appId = appId;
    }

    public String getReqString() {
        String reqStr = Address.getPayMethods;
        if (!TextUtils.isEmpty(appId)) {
            reqStr += "?appid=" + appId;
        }
        return reqStr;
    }

}
