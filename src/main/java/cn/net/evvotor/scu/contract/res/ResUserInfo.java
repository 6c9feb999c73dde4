/*
 * User profile response; Gson fills nickName from the JSON key realname.
 */
package cn.net.evvotor.scu.contract.res;

import com.google.gson.annotations.SerializedName;

public class ResUserInfo {

    public String avatar;
    @SerializedName("realname")
    public String nickName;
    public String accountId;
}
