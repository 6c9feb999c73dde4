/*
 * Fetches the QR code for one appointment. The appointment id selects the URL, the token is sent
 * as the Authorization header, and the JSON reply is parsed with Gson into a ResPTQRCode.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResPTQRCode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APIPTQRCode extends APIBase<ResPTQRCode>{
	/*GET 获取指定预约的QR码*/
	String token;
	String appointId;
    public APIPTQRCode(String token,String appointId){
        this.token = token;
        this.appointId = appointId;
        // Clears the inherited useCache flag for every QR code request made through this class.
        useCache = false;
    }
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
		reqBuilder.url(AddressConfig.getPTQRCodeUrl(appointId));
        reqBuilder.addHeader("Authorization", token);
		reqBuilder.get();
	}

	@Override
	protected ResPTQRCode onResponse(Response response) throws Exception {
		Gson gson = new Gson();
        // The body is read once into resStr; an empty body makes Gson return null.
        String resStr = response.body().string();
        ResPTQRCode result = gson.fromJson(resStr, new TypeToken<ResPTQRCode>() {}.getType());
        return result;
	}
}
