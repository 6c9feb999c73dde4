/*
 * Resets an account password by sending username, fid and the new password as a JSON PATCH without
 * an Authorization header.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqRegistration;

import okhttp3.Request;
import okhttp3.Response;

public class APIResetAccountPassword extends APIBase<String>{
	ReqRegistration req;
	/*
	PATCH 重置登陆密码
	需要传username/fid/password
	 */
	public APIResetAccountPassword(String username,String password,String fid){
		// Reuses ReqRegistration and leaves its clubId unset.
		req = new ReqRegistration();
		req.password = password;
		req.username = username;
		req.fid = fid;
	}
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getResetAccountPasswordUrl());
		reqBuilder.patch(getJsonBody(req));
	}

	/**
	 * The body is not read, so the result is the empty string whatever the server replies.
	 */
	@Override
	protected String onResponse(Response response) throws Exception{
        return "";
	}
}
