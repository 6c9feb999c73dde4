/*
 * Changes the member's password. The constructor puts the new and old passwords into a
 * ReqMemberPassword, which is sent as JSON in an authorized PATCH, and the raw response text is
 * returned.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqMemberPassword;

import okhttp3.Request;
import okhttp3.Response;

// 修改密码
public class APIMemberPasswordPatch extends APIBase<String> {

    String token;
    ReqMemberPassword req;
    public APIMemberPasswordPatch(String token, String password, String oldPassword){
        this.token = token;
        req = new ReqMemberPassword();
        req.password = password;
        req.oldPassword = oldPassword;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberPasswordUrl());
        reqBuilder.addHeader("Authorization", token);
        // Sent as PATCH rather than POST; the body carries both password and oldPassword.
        reqBuilder.patch(getJsonBody(req));
    }

    @Override
    protected String onResponse(Response response) throws Exception{
        return response.body().string();
    }
}
