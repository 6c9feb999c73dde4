/*
 * Books a course session. The constructor formats startTime and remindTime as text into a
 * ReqPTReservation. getReqBuilder then posts that object through getJsonBody to the URL built from
 * courseId and ptId, with the token header. The raw reply text is returned unparsed.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqPTReservation;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

public class APIPTReservation extends APIBase<String>{
    /*
	POST 课程进行预约，提交开始时间和提醒时间
	 */
    String token;
    String courseId;
    String ptId;
    ReqPTReservation req;

    public APIPTReservation(String token,String courseId,String ptId,Date startTime,Date remindTime){
        this.token = token;
        this.courseId = courseId;
        this.ptId = ptId;
        req = new ReqPTReservation();
        // Both times use the pattern yyyy-MM-dd HH:mm:ss on a 24-hour clock in the JVM's default
        // time zone. Formatting happens here, so a null Date throws in the constructor rather than
        // when the request is sent.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        req.remindTime = sdf.format(remindTime);
        req.startTime = sdf.format(startTime);
    }
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getPTReservation(courseId,ptId));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.post(getJsonBody(req));
	}

	@Override
	protected String onResponse(Response response) throws Exception{
		String result = response.body().string();
        return result;
	}

}
