/*
 * Binds the member to a club by posting a JSON object that holds clubId, with the token in the
 * Authorization header, and returns the response text.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 绑定俱乐部
public class APIMemberClub extends APIBase<String> {

    String token;
    String clubId;
    public APIMemberClub(String token, String clubId){
        this.token = token;
        this.clubId = clubId;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberClubUrl());
        reqBuilder.addHeader("Authorization", token);
        // The body is built with org.json rather than a request class; on Android a null clubId
        // removes the key, so the body becomes {}.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("clubId", clubId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqBuilder.post(getJsonBody(jsonObject.toString()));
    }

    @Override
    protected String onResponse(Response response) throws Exception{
        return response.body().string();
    }
}
