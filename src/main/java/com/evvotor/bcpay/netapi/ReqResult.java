/*
 * Holds a response code and the raw body bytes. getDataString decodes the body as UTF-8, and a
 * null body gives an empty string.
 */
package com.evvotor.bcpay.netapi;

import java.nio.charset.StandardCharsets;

public class ReqResult {
    private int responseCode;
    private byte[] data;

    public ReqResult(int responseCode, byte[] data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDataString() {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
