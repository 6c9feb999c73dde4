/*
 * Fetches the trainer list with a parameterless GET that carries the token as its Authorization
 * header, and parses the JSON array in the reply into a list of ResMemberTrainer.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberTrainer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberTrainer extends APIBase<ArrayList<ResMemberTrainer>>{
	/*GET 获取教练列表*/
	String token;
    public APIMemberTrainer(String token){
        this.token = token;
    }
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getMemberTrainerUrl());
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
	}

	@Override
	protected ArrayList<ResMemberTrainer> onResponse(Response response) throws Exception{
        Gson gson = new Gson();
        ArrayList<ResMemberTrainer> result = gson.fromJson(response.body().string(), new TypeToken<ArrayList<ResMemberTrainer>>() {}.getType());
        return result;
	}

}
