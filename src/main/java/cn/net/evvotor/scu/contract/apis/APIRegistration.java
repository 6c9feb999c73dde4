/*
 * Registers an account by posting username, password, fid and clubId as JSON, and parses the JSON
 * reply into a ResRegistration. No Authorization header is added, since the request carries no
 * token.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqRegistration;
import cn.net.evvotor.scu.contract.res.ResRegistration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APIRegistration extends APIBase<ResRegistration>{
	ReqRegistration req;
	/**
	 * The constructor only fills the ReqRegistration; nothing is sent until getReqBuilder runs.
	 */
	public APIRegistration(String username,String password,String fid,String clubId){
		req = new ReqRegistration();
		req.password = password;
		req.username = username;
		req.fid = fid;
		req.clubId = clubId;
	}
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getRegistrationUrl());
        reqBuilder.post(getJsonBody(req));
	}

	@Override
	protected ResRegistration onResponse(Response response) throws Exception{
		Gson gson = new Gson();
        // The body is read once; an empty body gives a null ResRegistration.
        String resStr = response.body().string();
        ResRegistration result = gson.fromJson(resStr, new TypeToken<ResRegistration>() {}.getType());
        return result;
	}

}
