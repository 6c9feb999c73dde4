package com.evvotor.bcpay.utils;


public class PayHelper {
    public static String getPayData(String appId, String subject, String sign) {
        return "{\"j_content\":\"{\\\"app_id\\\":\\\"" + appId
                + "\\\",\\\"out_trade_no\\\":\\\"1\\\",\\\"subject\\\":\\\"" + subject
                + "\\\",\\\"body\\\":\\\"1\\\","
                + "\\\"total_fee\\\":\\\"0.01\\\"}\","
                + "\"sign\":\"" + sign + "\"}";
    }
}
