/*
 * Fetches the QR code as raw text: getReqBuilder sends an authorized GET, and onResponse hands
 * back the whole body unparsed.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;

import okhttp3.Request;
import okhttp3.Response;

// 获取二维码
public class APIACQRCode extends APIBase<String> {


    String token;
    public APIACQRCode(String token){
        this.token = token;
        // Turns off the inherited useCache flag for this call.
        this.useCache = false;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getQRCodeUrl());
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected String onResponse(Response response) throws Exception {
        // string() reads the whole body at once, and OkHttp does not allow a second read.
        String resStr = response.body().string();
        return resStr;
    }
}
