/*
 * Sends a PATCH to the same appointId path that APIMemberReservation reads, with the token header,
 * and returns the raw response text without parsing it.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberReservationPatch extends APIBase<String>{
    /*
	PATCH /<appointId>
	更新指定预约，返回响应文本
	*/
    String token;
    String appointId;
    public APIMemberReservationPatch(String token,String appointId){
        this.token = token;
        this.appointId = appointId;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberReservationUrl()+"/"+appointId);
        reqBuilder.addHeader("Authorization", token);
        // The body is whatever getJsonBody builds from an empty string, so the appointment is
        // identified only by the path.
        reqBuilder.patch(getJsonBody(""));
    }

    @Override
    protected String onResponse(Response response) throws Exception {
        return response.body().string();
    }
}
