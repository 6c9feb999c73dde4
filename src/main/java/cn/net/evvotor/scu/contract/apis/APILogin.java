/*
 * Logs in with a username and password. The credentials fill a ReqLogin that is posted as JSON,
 * and Gson parses the JSON reply into a ResLogin.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.post.ReqLogin;
import cn.net.evvotor.scu.contract.res.ResLogin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

// 登录接口
public class APILogin extends APIBase<ResLogin> {

    /**
     * Created at declaration, so the constructor can fill its fields directly.
     */
    ReqLogin req = new ReqLogin();

    public APILogin(String username, String password){
        req.username = username;
        req.password = password;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // No Authorization header is added here.
        reqBuilder.url(AddressConfig.getLoginUrl());
        reqBuilder.post(getJsonBody(req));
    }

    @Override
    protected ResLogin onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        ResLogin result = gson.fromJson(response.body().string(), new TypeToken<ResLogin>() {
        }.getType());
        return result;
    }



}
