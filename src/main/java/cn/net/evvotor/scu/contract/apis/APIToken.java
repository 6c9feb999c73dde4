/*
 * Fetches token data with a GET to the token address, sends the given token as the Authorization
 * header, and maps the JSON reply into a ResToken.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResToken;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APIToken extends APIBase<ResToken> {
    String token;

    public APIToken(String token) {
        this.token = token;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getTokenUrl());
        // header() replaces any earlier Authorization value, and the token is sent exactly as
        // given, with no prefix added.
        reqBuilder.header("Authorization",this.token);
        reqBuilder.get();

    }

    @Override
    protected ResToken onResponse(Response response) throws Exception {
        Gson gson = new Gson();

        ResToken result = gson.fromJson(response.body().string(), new TypeToken<ResToken>(){}.getType());
        return result;
    }
}
