/*
 * Reads seven payment request fields from a flat JSON object into public fields. Absent keys
 * become empty strings, because optString is called without a default. Invalid JSON leaves all
 * fields null.
 */
package com.evvotor.bcpay.data;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayInfo {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    public WxPayInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            appId = object.optString("appid");
            partnerId = object.optString("partnerid");
            prepayId = object.optString("prepayid");
            nonceStr = object.optString("noncestr");
            timeStamp = object.optString("timestamp");
            packageValue = object.optString("package");
            sign = object.optString("sign");
        } catch (JSONException e) {
        }
    }
}
