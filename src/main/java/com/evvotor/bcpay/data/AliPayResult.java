/*
 * Keeps only the "resultStatus" entry of a raw payment result map. A null map leaves the status
 * null.
 */
package com.evvotor.bcpay.data;

import java.util.Map;

public class AliPayResult {
    private String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
