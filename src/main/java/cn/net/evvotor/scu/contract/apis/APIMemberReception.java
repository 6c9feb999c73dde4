/*
 * Loads one page of reception records for a member card. The card id selects the URL through
 * AddressConfig, offset and limit are appended as query parameters, the token goes in the
 * Authorization header, and the JSON array in the reply is parsed with Gson into a list of
 * ResMemberReception.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberReception;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberReception extends APIBase<ArrayList<ResMemberReception>>{
    /*	GET ?offset=&limit=
	获取指定会员卡的接待记录*/
    String token;
    int offset;
    int limit;
    String cardId;
    public APIMemberReception(String token,String cardId,int offset,int limit){
        this.token = token;
        this.offset = offset;
        this.limit = limit;
        this.cardId = cardId;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // The query is joined as plain text, so offset 20 and limit 10 give the suffix
        // ?offset=20&limit=10 after the card URL.
        reqBuilder.url(AddressConfig.getMemberReceptionUrl(cardId)+"?offset="+String.valueOf(offset)+"&limit="+String.valueOf(limit));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResMemberReception> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // The anonymous TypeToken keeps the element type, so Gson builds ResMemberReception
        // objects instead of generic maps.
        ArrayList<ResMemberReception> result = gson.fromJson(bodyStr,new TypeToken<ArrayList<ResMemberReception>>() {}.getType());
        return result;
    }
}
