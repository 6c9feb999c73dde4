/*
 * Fetches the training report for one appointment. The appointment id picks the URL, the token
 * goes in the Authorization header, the request is a GET, and the JSON body is parsed into a
 * ResTrainingReport.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResTrainingReport;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.Response;

public class APITrainingReport extends APIBase<ResTrainingReport> {

    String token;
    String appointId;

    public APITrainingReport(String token, String appointId) {
        this.token = token;
        this.appointId = appointId;
    }


    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.getTrainingReportUrl(appointId));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ResTrainingReport onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // The anonymous TypeToken passes the full type to Gson; ResTrainingReport is not generic,
        // so this works the same as passing the class.
        ResTrainingReport result = gson.fromJson(bodyStr, new TypeToken<ResTrainingReport>() {
        }.getType());
        return result;
    }

}
