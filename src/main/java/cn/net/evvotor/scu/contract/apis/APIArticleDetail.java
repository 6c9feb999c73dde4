/*
 * Loads one article by id. The id is appended as a path segment to the article URL, the token goes
 * in the Authorization header, and Gson parses the JSON reply into a ResArticleDetail.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResArticleDetail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

// 获取文章详情
public class APIArticleDetail extends APIBase<ResArticleDetail> {


    String token;
    String Id;

    public APIArticleDetail(String token, String Id) {
        this.token = token;
        this.Id = Id;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // For id "7" the URL becomes the article URL plus "/7".
        reqBuilder.url(AddressConfig.getArticleUrl() + "/" + Id);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ResArticleDetail onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // The anonymous TypeToken gives Gson the target type; an empty body makes fromJson return
        // null rather than throw.
        ResArticleDetail result = gson.fromJson(bodyStr, new TypeToken<ResArticleDetail>() {
        }.getType());
        return result;
    }
}
