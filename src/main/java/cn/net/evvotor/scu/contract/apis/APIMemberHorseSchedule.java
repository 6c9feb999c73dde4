/*
 * Lists horse-riding schedule entries for a date and an id. The Date is formatted only when the
 * request is built, then sent with the id as query parameters of an authorized GET, and Gson
 * parses the JSON array reply.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.ResMemberHorseSchedule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

// 按日期获取骑马安排列表
public class APIMemberHorseSchedule extends APIBase<ArrayList<ResMemberHorseSchedule>> {


    String token;
    String Id;
    Date date;

    public APIMemberHorseSchedule(String token, String Id, Date date) {
        this.token = token;
        this.Id = Id;
        // Stored by reference, so changes to this Date before getReqBuilder runs change the
        // requested day.
        this.date = date;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A new SimpleDateFormat per call means no instance of that non-thread-safe class is
        // shared; id "3" gives "?date=" plus the yyyy-MM-dd day plus "&id=3".
        reqBuilder.url(AddressConfig.getMemberHorseScheduleUrl() + "?date=" + sdf.format(date) + "&id=" + Id);
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();
    }

    @Override
    protected ArrayList<ResMemberHorseSchedule> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String resStr = response.body().string();
        ArrayList<ResMemberHorseSchedule> result = gson.fromJson(resStr, new
                TypeToken<ArrayList<ResMemberHorseSchedule>>() {
                }.getType());
        return result;
    }
}
