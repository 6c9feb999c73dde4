/*
 * Books a lesson. The constructor packs the seat count and position into a ReqLessonReservation,
 * and getReqBuilder posts it as JSON to the reservation URL with the course id as a path segment.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqLessonReservation;

import okhttp3.Request;
import okhttp3.Response;

// 课程预定
public class APILessonReservation extends APIBase<String> {


    String token;
    String courseId;
    ReqLessonReservation req;

    public APILessonReservation(String token, String courseId, int count, String position){
        this.token = token;
        this.courseId = courseId;
        req = new ReqLessonReservation();
        req.count = count;
        req.position = position;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getLessonReservationUrl() + "/" + courseId);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.post(getJsonBody(req));
    }

    @Override
    protected String onResponse(Response response) throws Exception{
        // The body is never read, so callers always get an empty string back.
        return "";
    }
}
