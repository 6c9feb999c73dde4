/*
 * Cancels a booking or a queued booking by sending a PATCH to the reservation URL followed by the
 * course id and an action name.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;

import okhttp3.Request;
import okhttp3.Response;

// 取消约课（包括候补约课）
public class APILessonReservationPatch extends APIBase<String> {


    /**
     * The action names this class offers for the last path segment; pass one of them as action.
     */
    public static String cancelReservation = "cancelReservation";
    public static String cancelQueue = "cancelQueue";

    String token;
    String courseId;
    String action;

    public APILessonReservationPatch(String token, String courseId, String action){
        this.token = token;
        this.courseId = courseId;
        this.action = action;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // Course id "42" with cancelQueue gives the reservation URL plus "/42/cancelQueue".
        reqBuilder.url(AddressConfig.getLessonReservationUrl() + "/" + courseId + "/" + action);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.patch(getJsonBody(""));
    }

    @Override
    protected String onResponse(Response response) throws Exception{
        return "";
    }
}
