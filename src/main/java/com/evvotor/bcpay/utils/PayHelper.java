/*
 * Builds a JSON payment string with a sign member and a nested order.
 */
package com.evvotor.bcpay.utils;

import org.json.JSONObject;

public class PayHelper {
    public static String getPayData(String appId, String subject, String sign) {
        // The inner object is built and then quoted again as a string. out_trade_no, body and
        // total_fee stay fixed.
        return "{\"j_content\":" + JSONObject.quote("{\"app_id\":" + JSONObject.quote(appId)
                + ",\"out_trade_no\":\"1\",\"subject\":" + JSONObject.quote(subject)
                + ",\"body\":\"1\","
                + "\"total_fee\":\"0.01\"}") + ","
                + "\"sign\":" + JSONObject.quote(sign) + "}";
    }
}
