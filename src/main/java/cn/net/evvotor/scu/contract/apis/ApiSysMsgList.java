/*
 * Loads one page of messages. The offset and limit pick the page in the URL, the token goes in the
 * Authorization header, and the JSON array is parsed into ResSysInfo objects.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResSysInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class ApiSysMsgList extends APIBase<ArrayList<ResSysInfo>> {

    private int offset;//起始位置
    private int limit;
    private String token;//用户token


    public ApiSysMsgList(int offset, int limit, String token) {
        this.offset = offset;
        this.limit = limit;
        this.token = token;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // No method is set, so OkHttp's builder sends a GET by default.
        reqBuilder.url(AddressConfig.sysMsgList(offset, limit));
        reqBuilder.addHeader("Authorization", token);
    }

    @Override
    protected ArrayList<ResSysInfo> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String resStr = response.body().string();
        // Gson skips the transient type and msgCode fields, so each item needs parseCode before
        // those fields are read.
        ArrayList<ResSysInfo> result = gson.fromJson(resStr, new TypeToken<ArrayList<ResSysInfo>>() {
        }.getType());
        return result;
    }


    /**
     * Writes the inherited useCache field.
     */
    public void setCache(boolean isCache) {
        this.useCache = isCache;
    }
}
