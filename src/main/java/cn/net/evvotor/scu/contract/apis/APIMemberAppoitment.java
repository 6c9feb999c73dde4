/*
 * Posts a member appointment for a lesson, optionally tied to a horse, with the token in the
 * Authorization header, and returns the raw response text.
 */
package cn.net.evvotor.scu.contract.apis;

import android.text.TextUtils;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqMemberAppointment;

import okhttp3.Request;
import okhttp3.Response;

// 会员预约接口
public class APIMemberAppoitment extends APIBase<String> {


    String token;
    ReqMemberAppointment req;

    public APIMemberAppoitment(String token, String lessonid,String horseid) {
        this.token = token;
        req = new ReqMemberAppointment();
        req.lessonid = lessonid;
        // TextUtils.isEmpty is true for null or a zero-length string; in those cases horseid keeps
        // whatever default ReqMemberAppointment gives it.
        if (!TextUtils.isEmpty(horseid))
            req.horseid = horseid;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberAppointmentUrl());
        // header() replaces any existing Authorization value, whereas addHeader() would add a
        // second one.
        reqBuilder.header("Authorization", token);
        reqBuilder.post(getJsonBody(req));
    }

    @Override
    protected String onResponse(Response response) throws Exception {
        String resStr = response.body().string();
        return resStr;
    }

}
