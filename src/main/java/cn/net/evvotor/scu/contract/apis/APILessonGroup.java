/*
 * Lists lesson groups for one day. The constructor formats the given Date as yyyy-MM-dd,
 * getReqBuilder puts it in the date query parameter of an authorized GET, and Gson parses the JSON
 * array into ResLessonGroup items.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResLessonGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

// 获取课程列表
public class APILessonGroup extends APIBase<ArrayList<ResLessonGroup>> {


    String token;
    String date;
    public APILessonGroup(String token, Date date){
        this.token = token;
        // Formatting happens here, so later changes to the caller's Date object do not affect the
        // request; the pattern uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.date = sdf.format(date);
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getLessonGroupUrl() + "?date=" + date);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResLessonGroup> onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        ArrayList<ResLessonGroup> result = gson.fromJson(bodyStr, new
                TypeToken<ArrayList<ResLessonGroup>>() {
        }.getType());
        return result;
    }
}
