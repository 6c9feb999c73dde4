/*
 * Reads a JSON object whose PayTypeList array holds entries with a PayType string, setting
 * hasAlipay for "1" and hasWxPay for "2"; other values and entries without PayType are skipped.
 */
package com.evvotor.bcpay.netapi;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodsResult {

    public boolean hasAlipay;
    public boolean hasWxPay;

    /**
     * The flags are only ever set, never cleared, so a second call adds to the first. Empty input
     * leaves both false. A missing PayTypeList or a non-object entry throws JSONException, which
     * is printed, and flags set by earlier entries stay. Example:
     * {"PayTypeList":[{"PayType":"2"},{"PayType":"5"}]} gives hasWxPay true and hasAlipay false.
     */
    public void parseData(String dataString) {
        if (!TextUtils.isEmpty(dataString)) {

            try {
                JSONObject jsonData = new JSONObject(dataString);
                if (jsonData != null) {
                    JSONArray array = jsonData.getJSONArray("PayTypeList");
                    if (array != null) {
                        int length = array.length();
                        if (length > 0) {
                            JSONObject jsonItem;
                            String payMothod;
                            for (int i = 0; i < length; i++) {
                                jsonItem = array.getJSONObject(i);
                                if (jsonItem.has("PayType")) {
                                    payMothod = jsonItem.getString("PayType");
                                    if ("1".equals(payMothod)) {
                                        hasAlipay = true;
                                    } else if ("2".equals(payMothod)) {
                                        hasWxPay = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
