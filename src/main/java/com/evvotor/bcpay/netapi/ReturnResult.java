/*
 * Turns a ReqResult into strings: the HTTP status plus the Code, Message and ReturnValue fields of
 * a JSON body.
 */
package com.evvotor.bcpay.netapi;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnResult {

    public String responseCode = "";
    public String code = "";
    public String message = "";
    public String returnVal = "";

    /**
     * Every field starts as an empty string, so a null result leaves all four empty. A body that
     * is not a JSON object leaves only responseCode filled, and absent keys keep their empty
     * value.
     */
    public ReturnResult(ReqResult reqResult) {
        if (reqResult != null) {
            responseCode = "" + reqResult.getResponseCode();
            try {
                JSONObject object = new JSONObject(reqResult.getDataString());
                if (object != null) {
                    if (object.has("Code")) {
                        code = object.getString("Code");
                    }
                    if (object.has("Message")) {
                        message = object.getString("Message");
                    }
                    if (object.has("ReturnValue")) {
                        returnVal = object.getString("ReturnValue");
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

}
