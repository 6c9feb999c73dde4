/*
 * Lists the current user's reservations one page at a time. Limit, offset and the histroy flag
 * become query parameters on a GET with the token header. The JSON array in the reply is parsed
 * with Gson into a list of ResMemberReservation.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberReservation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberReservations extends APIBase<ArrayList<ResMemberReservation>>{
    /*
	GET ?limit=&offset=&history=
	获取当前用户的预约记录*/
    String token;
    int offset;
    int limit;
    boolean histroy;
    public APIMemberReservations(String token,int offset,int limit,boolean histroy){
        this.token = token;
        this.offset = offset;
        this.limit = limit;
        this.histroy = histroy;
        // Clears the inherited useCache flag; APIPTQRCode and APIPTRecord do the same, while the
        // other classes here leave it at its inherited value.
        useCache = false;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // Parameters go in the order limit, offset, history, and the boolean is written as true or
        // false: limit 10, offset 0 and histroy false give ?limit=10&offset=0&history=false.
        reqBuilder.url(AddressConfig.getMemberReservationsUrl()+"?limit="+String.valueOf(limit)+"&offset="+String.valueOf(offset)+"&history="+String.valueOf(histroy));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResMemberReservation> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        ArrayList<ResMemberReservation> result = gson.fromJson(bodyStr,new TypeToken<ArrayList<ResMemberReservation>>() {}.getType());
        return result;
    }
}
