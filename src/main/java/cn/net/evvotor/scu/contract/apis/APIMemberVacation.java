/*
 * Loads one page of vacation records for a member card. The card id selects the URL, offset and
 * limit follow as query parameters, the token is sent in the Authorization header, and the JSON
 * array in the reply is parsed into a list of ResMemberVacation.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberVacation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberVacation extends APIBase<ArrayList<ResMemberVacation>>{
    /*	GET ?offset=&limit=
	获取指定会员卡的假期记录*/
    String token;
    int offset;
    int limit;
    String cardId;
    public APIMemberVacation(String token,String cardId,int offset,int limit){
        this.token = token;
        this.offset = offset;
        this.limit = limit;
        this.cardId = cardId;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // Offset comes before limit here, the reverse of APIMemberReservations; offset 0 and limit
        // 20 yield ?offset=0&limit=20.
        reqBuilder.url(AddressConfig.getMemberVacationUrl(cardId)+"?offset="+String.valueOf(offset)+"&limit="+String.valueOf(limit));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResMemberVacation> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // The TypeToken keeps ResMemberVacation as the element type despite erasure, so each entry
        // is built as that class.
        ArrayList<ResMemberVacation> result = gson.fromJson(bodyStr,new TypeToken<ArrayList<ResMemberVacation>>() {}.getType());
        return result;
    }
}
