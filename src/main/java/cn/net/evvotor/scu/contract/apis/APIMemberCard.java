/*
 * Fetches the member's cards: an authorized GET to the member card URL, with Gson parsing the JSON
 * array reply into an ArrayList of ResMemberCard.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberCard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

// 会员卡信息
public class APIMemberCard extends APIBase<ArrayList<ResMemberCard>> {

    String token;
    public APIMemberCard(String token){
        this.token = token;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberCardUrl());
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResMemberCard> onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // The TypeToken keeps the element type, so Gson builds ResMemberCard objects instead of
        // generic maps; a JSON null or an empty body returns null.
        ArrayList<ResMemberCard> result = gson.fromJson(bodyStr,
                new TypeToken<ArrayList<ResMemberCard>>() {
                }.getType());
        return result;
    }
}
