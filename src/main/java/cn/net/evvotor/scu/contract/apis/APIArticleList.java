/*
 * Requests a page of articles. Offset, limit and a type filter go into the query string of an
 * authorized GET, and Gson parses the JSON array reply into an ArrayList of ResArticle. Caching is
 * switched off in the constructor.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResArticle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

// 获取资讯列表
public class APIArticleList extends APIBase<ArrayList<ResArticle>> {


    String token;
    int offset;
    int limit;
    /**
     * Sent as the "type" query parameter.
     */
    int bannerType;

    public APIArticleList(String token, int offset, int limit, int bannerType) {
        this.token = token;
        this.offset = offset;
        this.limit = limit;
        this.bannerType = bannerType;
        this.useCache = false;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // With offset 20, limit 10 and bannerType 1, the query is "?offset=20&limit=10&type=1";
        // all three are ints, so no escaping is needed.
        reqBuilder.url(AddressConfig.getArticleListUrl() + "?offset="
                + String.valueOf(offset) + "&" + "limit=" + String.valueOf(limit) + "&" +
                "type=" + String.valueOf(bannerType));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResArticle> onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // The anonymous TypeToken keeps the generic element type, which a plain class literal
        // would lose to erasure.
        ArrayList<ResArticle> result = gson.fromJson(bodyStr, new
                TypeToken<ArrayList<ResArticle>>() {
        }.getType());
        return result;
    }

}
