/*
 * Requests an SMS code for one mobile number by POSTing a JSON body, holding that number, to the
 * SMS code address.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqSmsCode;

import okhttp3.Request;
import okhttp3.Response;

public class APISmsCode extends APIBase<String> {
    ReqSmsCode req = new ReqSmsCode();

    public APISmsCode(String mobile) {
        this.req.mobile = mobile;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getSmsCodeUrl());
        reqBuilder.post(getJsonBody(req));
    }

    @Override
    protected String onResponse(Response response) throws Exception {
        // The response body is never read, so callers get an empty string whatever the server
        // replies.
        return "";
    }
}
