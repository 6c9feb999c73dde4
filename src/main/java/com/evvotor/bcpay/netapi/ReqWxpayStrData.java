/*
 * Builds a POST body by replacing the last character of a JSON object string with openid and appid
 * fields; a null id becomes an empty string, and null or empty data gives an empty string.
 */
package com.evvotor.bcpay.netapi;

public class ReqWxpayStrData {
    private String data;
    private String openid;
    private String appId;

    public ReqWxpayStrData(String data, String openid, String appId) {
        this.data = data;
        this.openid = openid;
        this.appId = appId;
    }

    public String getPostData() {
        String ret = "";
        if (data != null && data.length() > 0) {
            // For data {"a":1}, openid o and appId p the result is
            // {"a":1,"openid":"o","appid":"p"}.
            ret = data.substring(0, data.length() - 1) + ",\"openid\":\""
                    + ((openid == null) ? "" : openid) + "\",\"appid\":\""
                    + ((appId == null) ? "" : appId) + "\"}";
        }
        return ret;
    }
}
