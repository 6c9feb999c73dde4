/*
 * Fetches the detail of one lesson group. The course id is appended to the base URL the list call
 * also uses, the request is sent as an authorized GET, and the JSON reply is parsed into a
 * ResLessonGroupDetail.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResLessonGroupDetail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

// 获取课程详情
public class APILessonGroupDetail extends APIBase<ResLessonGroupDetail> {


    String token;
    String courseId;

    public APILessonGroupDetail(String token, String courseId){
        this.token = token;
        this.courseId = courseId;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // The list call adds a date query to this same URL, while this call adds a path segment:
        // courseId "9" gives that URL plus "/9".
        reqBuilder.url(AddressConfig.getLessonGroupUrl() + "/" + courseId);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ResLessonGroupDetail onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        ResLessonGroupDetail result = gson.fromJson(bodyStr,
                new TypeToken<ResLessonGroupDetail>() {
                }.getType());
        return result;
    }
}
