/*
 * Receives the result of an asynchronous HttpReq on the main thread; null means failure.
 */
package com.evvotor.bcpay.netapi;

public interface HttpReqCallback {
    public void OnReqResult(ReqResult result);
}
