/*
 * Sends a PATCH for one appointment of a course with the token header, and returns the raw
 * response text.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;

import okhttp3.Request;
import okhttp3.Response;

public class APIPTReservationPatch extends APIBase<String>{
	/*PATCH 更新指定课程的预约，返回响应文本*/
    String token;
    String courseId;
    String appointId;

    public APIPTReservationPatch(String token,String courseId,String appointId){
        this.token = token;
        this.courseId = courseId;
        this.appointId = appointId;
    }
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        // appointId fills the slot that APIPTReservation fills with ptId in the same
        // getPTReservation call, so both requests share one URL form.
        reqBuilder.url(AddressConfig.getPTReservation(courseId,appointId));
        reqBuilder.addHeader("Authorization", token);
        // The only body is whatever getJsonBody builds from an empty string.
        reqBuilder.patch(getJsonBody(""));
	}

	@Override
	protected String onResponse(Response response) throws Exception{
		String result = response.body().string();
        return result;
	}
}
