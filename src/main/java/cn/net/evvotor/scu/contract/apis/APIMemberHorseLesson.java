/*
 * Lists the member's lesson hours: an authorized GET with no parameters, with Gson turning the
 * JSON array reply into ResMemberHorseLesson entries.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberHorseLesson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

// 获取我的课时列表
public class APIMemberHorseLesson extends APIBase<ArrayList<ResMemberHorseLesson>> {


    String token;

    public APIMemberHorseLesson(String token) {
        this.token = token;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberHorseLessonUrl());
        // The token is the only input; the URL carries no query or path values.
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResMemberHorseLesson> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // An empty JSON array gives an empty list, but an empty body makes Gson return null, so
        // callers may see either.
        ArrayList<ResMemberHorseLesson> result = gson.fromJson(bodyStr,
                new TypeToken<ArrayList<ResMemberHorseLesson>>() {
                }.getType());
        return result;
    }
}
