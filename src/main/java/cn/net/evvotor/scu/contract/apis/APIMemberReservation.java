/*
 * Fetches one reservation by its id. The GET path is the reservation base URL followed by a slash
 * and appointId, the token is sent as the Authorization header, and the JSON reply is parsed with
 * Gson into a ResMemberReservationGet.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberReservationGet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberReservation extends APIBase<ResMemberReservationGet>{
    /*
	GET /<appointId>
	获取指定预约信息*/
    String token;
    String appointId;
    public APIMemberReservation(String token,String appointId){
        this.token = token;
        this.appointId = appointId;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // The id is joined into the path by plain concatenation, so a null appointId ends up in
        // the URL as the text null.
        reqBuilder.url(AddressConfig.getMemberReservationUrl()+"/"+appointId);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ResMemberReservationGet onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        ResMemberReservationGet result = gson.fromJson(bodyStr,new TypeToken<ResMemberReservationGet>() {}.getType());
        return result;
    }
}
