/*
 * Checks an SMS code for a username. The constructor fills a JSON request body, getReqBuilder
 * POSTs it to the validation address with the action appended as the last path segment, and
 * onResponse parses the reply into a ResSmsValidation.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqSmsValidation;
import cn.net.evvotor.scu.contract.res.ResSmsValidation;

import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.Response;

public class APISmsValidation extends APIBase<ResSmsValidation> {
    ReqSmsValidation req = new ReqSmsValidation();

    String action;

    public APISmsValidation(String username, String smsCode, String action) {
        this.req.username = username;
        this.req.code = smsCode;

        this.action = action;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // An action of "x" gives the validation address followed by "/x"; a null action gives
        // "/null".
        reqBuilder.url(AddressConfig.getSmsValidationUrl() + "/" + action);
        reqBuilder.post(getJsonBody(req));
    }

    @Override
    protected ResSmsValidation onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        // string() reads the whole body into memory and can be called only once per response.
        String resStr = response.body().string();

        ResSmsValidation result = gson.fromJson(resStr, ResSmsValidation.class);
        return result;
    }
}
