/*
 * Fetches the sales list with an authorized GET to a URL that takes no parameters, and parses the
 * JSON array in the reply into a list of ResMemberSale.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberSale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APIMemberSale extends APIBase<ArrayList<ResMemberSale>>{
    /*
	GET 获取销售列表
	*/
	String token;
    public APIMemberSale(String token){
        this.token = token;
    }
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
		reqBuilder.url(AddressConfig.getMemberSaleUrl());
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
	}

	@Override
	protected ArrayList<ResMemberSale> onResponse(Response response) throws Exception{
		Gson gson = new Gson();
        ArrayList<ResMemberSale> result = gson.fromJson(response.body().string(), new TypeToken<ArrayList<ResMemberSale>>() {}.getType());
        return result;
	}

}
