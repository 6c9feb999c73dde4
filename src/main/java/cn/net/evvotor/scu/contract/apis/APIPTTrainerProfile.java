/*
 * Fetches one trainer's profile. ptId selects the URL, the token is sent as the Authorization
 * header, and the JSON reply is parsed into a ResPTTrainerProfile.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APIPTTrainerProfile extends APIBase<ResPTTrainerProfile>{
    /*	GET 获取指定导师的资料*/
    String token;
    String ptId;

    public APIPTTrainerProfile(String token,String ptId){
        this.token = token;
        this.ptId = ptId;
    }
    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getPTTrainerProfileUrl(ptId));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    /**
     * A new Gson is built inline for each response. The body string is read once and passed
     * straight to fromJson, and an empty body makes the result null.
     */
    @Override
    protected ResPTTrainerProfile onResponse(Response response) throws Exception{
        String resStr = response.body().string();
        ResPTTrainerProfile result = new Gson().fromJson(resStr, new TypeToken<ResPTTrainerProfile>() {}.getType());
        return result;
    }
}
