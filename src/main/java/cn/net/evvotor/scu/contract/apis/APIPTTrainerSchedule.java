/*
 * Shows a trainer's schedule for one day. ptId selects the URL, and the date, cut down to its day,
 * is added as the date query parameter. The token is sent as the Authorization header, and the
 * JSON array in the reply is parsed into a list of ResPTTrainerSchedule.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResPTTrainerSchedule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

public class APIPTTrainerSchedule extends APIBase<ArrayList<ResPTTrainerSchedule>>{
	/*GET ?date=yyyy-MM-dd

	查看PT指定日期的排班情况*/
    String token;
    String ptId;
    /**
     * Only the calendar day of date is sent; its time of day is dropped when it is formatted.
     */
    Date date;

    public APIPTTrainerSchedule(String token,String ptId,Date date){
        this.token = token;
        this.ptId = ptId;
        this.date = date;
    }
	@Override
	protected void getReqBuilder(Request.Builder reqBuilder) {
        // A fresh SimpleDateFormat per call means no instance is shared. The JVM's default time
        // zone decides which day a Date near midnight falls on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        reqBuilder.url(AddressConfig.getPTTrainerScheduleUrl(ptId)+"?date="+sdf.format(date));
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
	}

	@Override
	protected ArrayList<ResPTTrainerSchedule> onResponse(Response response) throws Exception{
		Gson gson = new Gson();
        String resStr = response.body().string();
        ArrayList<ResPTTrainerSchedule> result = gson.fromJson(resStr, new TypeToken<ArrayList<ResPTTrainerSchedule>>() {}.getType());
        return result;
	}
}
