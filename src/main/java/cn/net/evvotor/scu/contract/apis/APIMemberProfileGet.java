/*
 * Fetches the signed-in member's profile with a GET to the same URL that APIMemberProfile posts
 * to, sends the token as the Authorization header, and parses the JSON reply with Gson into a
 * ResMemberProfile.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberProfile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberProfileGet extends APIBase<ResMemberProfile>{
    /*	GET 获取个人信息*/
    String token;

    public APIMemberProfileGet(String token){
        this.token = token;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberProfileUrl());
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    /**
     * body().string() reads and closes the body, so it can be parsed only once; for an empty body
     * Gson returns null rather than an object.
     */
    @Override
    protected ResMemberProfile onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        ResMemberProfile result = gson.fromJson(response.body().string(), new TypeToken<ResMemberProfile>() {}.getType());
        return result;
    }
}
