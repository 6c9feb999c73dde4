/*
 * Posts a caller-built comment as JSON to the comment URL with the Authorization token and returns
 * the response text.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqMemberCmt;

import okhttp3.Request;
import okhttp3.Response;

// 评价
public class APIMemberCmt extends APIBase<String> {


    String token;
    ReqMemberCmt req;

    public APIMemberCmt(String token, ReqMemberCmt cmt){
        this.token = token;
        // Only the reference is kept, so edits to cmt made before the request is built still
        // appear in the body.
        req = cmt;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberCmtUrl());
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.post(getJsonBody(req));
    }

    @Override
    protected String onResponse(Response response) throws Exception{
        String resStr = response.body().string();
        return resStr;
    }

}
