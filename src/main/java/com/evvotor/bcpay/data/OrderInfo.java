/*
 * Parses a payment payload whose "j_content" field is itself a JSON string. The signature comes
 * from the outer object and the order fields from the inner one. Missing keys give null, because
 * optString is called with a null default, and a null payload leaves every field null.
 */
package com.evvotor.bcpay.data;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
    public String orderId;
    public String productName;
    public String orderExpense;
    public String productInfo;
    public String orderType;
    public String sign;
    public String originData;

    /**
     * payData: {"j_content":"{\"app_id\":..,\"out_trade_no\":..,\"subject\":..,\"body\":..,\"total_fee\":..}","sign":..}
     */
    public OrderInfo(String payData) {
        if (payData == null) {
            return;
        }
        originData = payData.trim();
        try {
            JSONObject object = new JSONObject(originData);
            sign = object.optString("sign", null);
            // On a parse error, fields already assigned keep their values and the rest stay null.
            // originData is set whether or not parsing succeeds.
            JSONObject content = new JSONObject(object.getString("j_content"));
            orderType = content.optString("app_id", null);
            orderId = content.optString("out_trade_no", null);
            productName = content.optString("subject", null);
            productInfo = content.optString("body", null);
            orderExpense = content.optString("total_fee", null);
        } catch (JSONException e) {
        }
    }
}
