/*
 * Checks in with a scanned QR code. The code is wrapped in a ReqCheckIn at construction, posted as
 * JSON with the Authorization token, and the raw response text is returned.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqCheckIn;

import okhttp3.Request;
import okhttp3.Response;

// 签到
public class APICheckIn extends APIBase<String> {


    String token;
    ReqCheckIn req;

    public APICheckIn(String token, String qrcode){
        this.token = token;
        req = new ReqCheckIn();
        req.qrcode = qrcode;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getCheckInUrl());
        reqBuilder.addHeader("Authorization", token);
        // The inherited getJsonBody serializes the request object.
        reqBuilder.post(getJsonBody(req));
    }

    @Override
    protected String onResponse(Response response) throws Exception{
        String resStr = response.body().string();
        return resStr;
    }
}
