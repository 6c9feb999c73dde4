/*
 * Retrieves one order by id with an authorized GET. The URL is the order URL plus "/" and the id,
 * and Gson parses the JSON reply into a ResHorseOrder.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResHorseOrder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

// 获取订单信息
public class APIHorseOrder extends APIBase<ResHorseOrder> {


    String token;
    String id;

    public APIHorseOrder(String token, String id){
        this.token = token;
        this.id = id;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getHorseOrderUrl() + "/" + id);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ResHorseOrder onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // A malformed body makes Gson throw, and the exception leaves onResponse as its throws
        // Exception clause allows.
        ResHorseOrder result = gson.fromJson(bodyStr, new TypeToken<ResHorseOrder>() {
        }.getType());
        return result;
    }
}
