/*
 * Fetches one user's info by GET, with the user id choosing the URL and the token sent as
 * Authorization, then parses the reply into a ResUserInfo.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResUserInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APIUserInfo extends APIBase<ResUserInfo> {

    String token;
    String userId;

    public APIUserInfo(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getUserInfoUrl(userId));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ResUserInfo onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        ResUserInfo result = gson.fromJson(bodyStr, new TypeToken<ResUserInfo>() {
        }.getType());

        // accountId is set from the constructor's userId after parsing, so it replaces any value
        // the body held.
        result.accountId = userId;
        return result;
    }
}
