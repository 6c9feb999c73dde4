/*
 * Loads one page of reception records for a course, selected by ptId. Offset and limit follow as
 * query parameters and the token is sent as the Authorization header. The JSON array in the reply
 * is parsed into a list of ResPTRecord.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResPTRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APIPTRecord extends APIBase<ArrayList<ResPTRecord>>{
    /*	GET ?offset=&limit=
	获取课程接待记录*/
    String token;
    int offset;
    int limit;
    /**
     * ptId chooses the URL through AddressConfig.getPTRecordUrl, and the paging values are
     * appended after it.
     */
    String ptId;
    public APIPTRecord(String token,String ptId,int offset,int limit){
        this.token = token;
        this.offset = offset;
        this.limit = limit;
        this.ptId = ptId;
        // Clears the inherited useCache flag, as APIMemberReservations and APIPTQRCode also do.
        useCache = false;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        // Offset 40 and limit 20 produce the suffix ?offset=40&limit=20.
        reqBuilder.url(AddressConfig.getPTRecordUrl(ptId)+"?offset="+String.valueOf(offset)+"&limit="+String.valueOf(limit));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResPTRecord> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        ArrayList<ResPTRecord> result = gson.fromJson(bodyStr,new TypeToken<ArrayList<ResPTRecord>>() {}.getType());

        return result;
    }
}
