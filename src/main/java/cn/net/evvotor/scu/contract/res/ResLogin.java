package cn.net.evvotor.scu.contract.res;

import com.google.gson.annotations.SerializedName;

/**
 /// For login
 "accessToken":
 "userId":
 /// For user profile
 "memberCode":
 "realname":
 "birthday":
 "address":
 "idCard":
 "clubName":
 "gender":
 "avatar":
 "clubBanner":
 */

public class ResLogin {
    public String userId;
    public String accessToken;
    public String memberCode;
    /**
     * Mapped from the lowercase key "realname". ResMemberProfile uses that key as its field name
     * instead.
     */
    @SerializedName("realname")
    public String realName;
    public int gender;
    public String birthday;
    public String address;
    public String idCard;
    public String clubName;
    public String avatar;
    public String clubBanner;

    /**
     * clubType does not appear in the sample keys above; it reads as 0 when absent.
     */
    public int clubType;

}
