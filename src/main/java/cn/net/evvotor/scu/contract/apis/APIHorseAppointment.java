/*
 * Loads one horse-riding appointment by id. The id becomes a path segment after the appointment
 * URL, the token goes in the Authorization header, and Gson turns the JSON reply into a
 * ResHorseAppointment.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResHorseAppointment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

// 获取骑马预约详情
public class APIHorseAppointment extends APIBase<ResHorseAppointment> {


    String token;
    String id;

    public APIHorseAppointment(String token, String id){
        this.token = token;
        this.id = id;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // For id "15" the request goes to the appointment URL plus "/15".
        reqBuilder.url(AddressConfig.getHorseAppointmentUrl() + "/" + id);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ResHorseAppointment onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // An empty body makes Gson return null rather than throw.
        ResHorseAppointment result = gson.fromJson(bodyStr,
                new TypeToken<ResHorseAppointment>() {
        }.getType());
        return result;
    }
}
