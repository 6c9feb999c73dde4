/*
 * Fetches the trainer list for a member card. The card id selects the URL, the token is sent as
 * the Authorization header, and the JSON array in the reply is parsed into a list of ResPTTrainer.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResPTTrainer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APIPTTrainer extends APIBase<ArrayList<ResPTTrainer>>{
	/*获取指定会员卡的导师列表，需携带token*/
    String token;
    String cardId;

    public APIPTTrainer(String token,String cardId){
        this.token = token;
        this.cardId = cardId;
    }
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        // Unlike the other GET classes here, this one makes no get() call, so the request keeps
        // whatever method the builder already has.
        reqBuilder.url(AddressConfig.getPTTrainerUrl(cardId));
        reqBuilder.addHeader("Authorization", token);
	}

	@Override
	protected ArrayList<ResPTTrainer> onResponse(Response response) throws Exception{
		Gson gson = new Gson();
        // The body is consumed here and cannot be read a second time.
        String resStr = response.body().string();
        ArrayList<ResPTTrainer> result = gson.fromJson(resStr, new TypeToken<ArrayList<ResPTTrainer>>() {}.getType());
        return result;
	}
}
