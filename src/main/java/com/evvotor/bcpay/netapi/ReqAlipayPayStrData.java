/*
 * Builds a POST body by dropping the last character of a JSON object string and appending an
 * openid field, so {"a":1} with openid x becomes {"a":1,"openid":"x"}; null or empty data gives an
 * empty string.
 */
package com.evvotor.bcpay.netapi;

public class ReqAlipayPayStrData {

    private String data;
    private String openid;

    public ReqAlipayPayStrData(String data, String openid) {
        this.data = data;
        this.openid = openid;
    }

    public String getPostData() {
        String ret = "";
        if (data != null && data.length() > 0) {
            ret = data.substring(0, data.length() - 1) + ",\"openid\":\""
                    + ((openid == null) ? "" : openid) + "\"}";
        }
        return ret;
    }
}
