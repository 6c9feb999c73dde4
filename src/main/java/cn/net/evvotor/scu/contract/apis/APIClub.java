/*
 * Fetches the club list without credentials: getReqBuilder sets only the URL, and onResponse uses
 * Gson to parse the JSON array into ResClub objects.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResClub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

// 获取俱乐部列表
public class APIClub extends APIBase<ArrayList<ResClub>> {

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // No method call follows, so OkHttp's Request.Builder default of GET applies, and no
        // Authorization header is sent.
        reqBuilder.url(AddressConfig.getClubUrl());
    }
    @Override
    protected ArrayList<ResClub> onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String resStr = response.body().string();
        ArrayList<ResClub> result = gson.fromJson(resStr, new
                TypeToken<ArrayList<ResClub>>() {
        }.getType());
        return result;
    }
}
