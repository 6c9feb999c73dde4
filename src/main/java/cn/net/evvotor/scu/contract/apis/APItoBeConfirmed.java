/*
 * Fetches a JSON array from the to-be-confirmed address with a GET that carries the token as
 * Authorization, and parses it into an ArrayList of RestoBeConfirmed.
 */
package cn.net.evvotor.scu.contract.apis;

import cn.net.evvotor.scu.contract.APIBase;
import cn.net.evvotor.scu.contract.AddressConfig;
import cn.net.evvotor.scu.contract.res.RestoBeConfirmed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class APItoBeConfirmed extends APIBase<ArrayList<RestoBeConfirmed>> {
    String token;

    public APItoBeConfirmed(String token) {
        this.token = token;
    }

    @Override
    protected void getReqBuilder(Request.Builder reqBuilder) {
        reqBuilder.url(AddressConfig.gettoBeConfirmedUrl());
        reqBuilder.addHeader("Authorization", token);
        reqBuilder.get();

    }

    @Override
    protected ArrayList<RestoBeConfirmed> onResponse(Response response) throws Exception {
        Gson gson = new Gson();
        String bodyStr = response.body().string();
        // The TypeToken keeps the element type, so Gson builds RestoBeConfirmed objects rather
        // than maps. An empty array gives an empty list, and an empty body gives null.
        ArrayList<RestoBeConfirmed> result = gson.fromJson(bodyStr, new TypeToken<ArrayList<RestoBeConfirmed>>() {
        }.getType());
        return result;
    }
 }
