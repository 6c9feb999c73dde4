/*
 * Message entry whose code string parseCode splits into a leading type digit and the remaining
 * message code. Call fromJson and then parseCode before reading type or msgCode, because Gson
 * neither reads nor writes those transient fields, and toString omits them.
 */
package cn.net.evvotor.scu.contract.res;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * {
 * "id":"1", //消息id
 * "code":"100", //首位数字标识消息类型，如1:团课 2:教练消息 3:系统消息,后续数字代表具体场景的消息code
 * "title":"title",
 * "createTime":"2017-03-25 10:10:22" //消息推送时间
 * "relationId":"12" //关联id
 * "desc":"desc"
 * "club":"0"  // 0 表示系统 1 融侨 2 马术
 * }
 */
public class ResSysInfo {
    /**
     * Club values are held as strings, matching the club field they are compared with.
     */
    public static final String CLUB_SYS = "0";
    public static final String CLUB_RONGQIAO = "1";
    public static final String CLUB_MASHU = "2";

    public static final int TYPE_GROUP = 1;
    public static final int TYPE_TRAINER = 2;
    public static final int TYPE_SYS = 3;

    public String id;
    public String code;
    public transient int type;
    public transient int msgCode;
    public String title;
    public String createTime;
    public String relationId;
    public String club;
    public String desc;


    public void parseCode() {
        if (!TextUtils.isEmpty(code)) {
            // Code "205" gives type 2 and msgCode 5, and "100" gives type 1 and msgCode 0. A
            // single digit leaves msgCode unchanged, and a non-digit character throws
            // NumberFormatException.
            type = Integer.valueOf(code.substring(0, 1));
            if (code.length() >1)
            msgCode = Integer.valueOf(code.substring(1));
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static ResSysInfo fromJson(String jsonStr) {
        ResSysInfo resSysInfo = null;
        // Returns null for an empty string or malformed JSON; the syntax error is printed, not
        // thrown.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                resSysInfo = new Gson().fromJson(jsonStr, ResSysInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return resSysInfo;
    }
}
