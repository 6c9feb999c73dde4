// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat SDK is not served by any registry): in-memory IWXAPI; sendReq answers false (unpaid) unless a test sets otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static volatile boolean sendReqResult = false;

    public static void setSendReqResult(boolean result) {
        sendReqResult = result;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return sendReqResult;
            }
        };
    }
}
